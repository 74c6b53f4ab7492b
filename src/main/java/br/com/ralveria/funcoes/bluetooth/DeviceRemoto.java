package br.com.ralveria.funcoes.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Wraps one RFCOMM socket to a remote device, sending text commands and reading fixed 15-byte
 * blocks.
 */
public class DeviceRemoto{

	/* Funcoes para transmitir e receber dados de um device remoto via Bluetooth  */
		
	private static final String LogClasse = "DeviceRemoto.class"; 
					
    // SPP UUID service 
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
	
    // MEMBER FIELDS
    private BluetoothSocket mmSocket;
    private OutputStream mmOutStream;
    private InputStream mmInStream;
    
	/**
	 * If socket creation throws, mmSocket stays null and a later ConectarSocket will throw
	 * NullPointerException.
	 */
	public DeviceRemoto(BluetoothDevice device) {

		 BluetoothSocket tmp = null;
		 
		 // Get a BluetoothSocket for a connection with the
		 // given BluetoothDevice
		 try {
			 // Get a BluetoothSocket to connect with the given BluetoothDevice
			 tmp = device.createInsecureRfcommSocketToServiceRecord(MY_UUID);
	   		 Log.i(LogClasse,"Requisitando canal RFCOMM");
		    } catch (IOException e) {
		    	Log.e(LogClasse,"Erro ao criar canal RFCOMM");
		    }
		 mmSocket = tmp;
	}
	
	public boolean ConectarSocket(){
		
		boolean retorno = false;
		
		// Calling this on an already connected socket returns false without reopening it.
		if(!mmSocket.isConnected()){
			 
			 try {
		            //Abre o canal com o device remoto
		            mmSocket.connect();
		            Log.i(LogClasse,"mmSocket.connect() OK");
		            
		            //Pega os fluxos de entrada e saída, usando o temporário jogá-los em objetos
					mmOutStream = mmSocket.getOutputStream();
					Log.i(LogClasse,"getOutputStrea_OK"); 
					
					mmInStream = mmSocket.getInputStream();
					Log.i(LogClasse,"getInputStream_OK");
					
					retorno = true;
		        } catch (IOException e) {
		        	Log.e(LogClasse,"Erro ao conectar no device");
		        }
		}
        
		return retorno;
	}
	
	public void DesconectarSocket(){
		
		// A socket that never connected, or whose link dropped, is closed too; it is nulled only
		// after a successful close.
		if(mmSocket != null){
			 try {
		    	    mmSocket.close();
		    	    mmSocket = null;
		        } catch (IOException e) {
		        }
		}
	}
	
	public boolean getHaConectividade(){
		return mmSocket != null && mmSocket.isConnected();
	}

	public boolean TX(String palavra){
		
		boolean ret = false;
		// Envia os dados via saída do soquete
		palavra += "\r";
		byte[] outMessageText = palavra.getBytes();
		
		try {
			//Envia dados  
			mmOutStream.write(outMessageText);
			ret = true; 
			Log.i(LogClasse,"write(" + palavra.toString()+")");
		} catch (IOException e) {
			Log.e(LogClasse,"TX_ERRO");
		}
	
		return ret;
	}
	
	// RECEBER VIA BLUETOOTH
	public byte[] RX(){
		// Always returns a new 15-byte array; it stays all zeros when nothing is available or the
		// read fails, and a frame shorter than 15 bytes leaves trailing zeros.
		byte[] buffer15 = new byte[15];
		
		try {
			if(mmInStream.available() > 0) {
				// A frame may arrive in pieces, so reading goes on until it is complete: the 15 bytes
				// of a tag, a weight up to the status byte after its ';', or a line end.
				int lidos = mmInStream.read(buffer15);
				while(lidos > 0 && lidos < buffer15.length && !new String(buffer15, 0, lidos - 1).contains(";")
						&& buffer15[lidos - 1] != '\n' && buffer15[lidos - 1] != '\r') {
					int n = mmInStream.read(buffer15, lidos, buffer15.length - lidos);
					if(n < 0) break;
					lidos += n;
				}
				Log.i(LogClasse,"RX_OK");
				Log.i(LogClasse,new String(buffer15) + "=RX()");
			}
			else{
				Log.i(LogClasse,"RX_VAZIO");
			} 
			
		} catch (IOException e) {
			Log.e(LogClasse,"RX_ERRO");
		}
	return buffer15;
	}
	
}
