/*
 * Opens and holds up to two Bluetooth serial links, one to an indicator and one to a reader, each
 * given by its MAC address. The constructor takes the default adapter and, for each non-null MAC,
 * builds a DeviceRemoto and connects it; a per-link flag records whether that connect succeeded.
 * Callers reach the DeviceRemoto objects through the public fields and call liberar to close both
 * sockets.
 */
package br.com.ralveria.funcoes.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

public class AdaptadorBluetooth {

	/* Funcoes para gerenciar o adaptador Bluetooth do Smartphone / Device  */
	
	private static final String LogClasse = "AdaptadorBluetooth"; 
	
	/**
	 * Set true only after ConectarSocket succeeds; a failed or skipped link leaves it false.
	 */
	private boolean bCanalLeitorOK = false; 
	private boolean bCanalIndicadorOK = false;
	
	private BluetoothAdapter mBluetoothAdapter = null;
	
	/**
	 * Assigned as soon as a channel is attempted, even if the connect then fails, so a non-null
	 * device alone does not mean the link is open; check the matching flag.
	 */
	public  DeviceRemoto BT_Device_Indicador = null;
	public  DeviceRemoto BT_Device_Leitor = null;
	
	public AdaptadorBluetooth(String MACindicador,String MACleitor){
	   
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();                                 
	    if(mBluetoothAdapter != null){ 
	    	 Log.i(LogClasse,"Adaptador instanciado com sucesso");    
	    	 if(MACindicador != null){ 
	    		 this.abrir_canal_indicador(MACindicador);
	    	 }	 
	    	 if(MACleitor != null){ 
	    		 this.abrir_canal_leitor(MACleitor);
	    	 }
	    }else{
	    	Log.i(LogClasse,"Adaptador falhou"); 
	    }
	  
	}
	
	// INDICADOR
	private void abrir_canal_indicador(String MACdevice){
		
		// getRemoteDevice throws IllegalArgumentException for a malformed address, so a malformed
		// MAC makes the constructor throw.
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(MACdevice.toString());
		Log.i(LogClasse,"--INDICADOR--");
		Log.i(LogClasse,"getRemoteDevice OK : "+ MACdevice.toString());
		
		BT_Device_Indicador = new DeviceRemoto(device);
		 
		if(BT_Device_Indicador.ConectarSocket()==true){
			Log.i(LogClasse,"Canal aberto com " + MACdevice.toString());
			bCanalIndicadorOK = true;
		}else{
			Log.e(LogClasse,"Falha ao abrir canal para o device remoto");
		}
	}
	
	// LEITOR 
	private void abrir_canal_leitor(String MACdevice){
		
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(MACdevice.toString());
		Log.i(LogClasse,"--LEITOR--");
		Log.i(LogClasse,"getRemoteDevice OK : "+ MACdevice.toString());
		
		BT_Device_Leitor = new DeviceRemoto(device);
		 
		if(BT_Device_Leitor.ConectarSocket()==true){
			Log.i(LogClasse,"Canal aberto com " + MACdevice.toString());
			bCanalLeitorOK = true;
		}else{
			Log.e(LogClasse,"Falha ao abrir canal para o device remoto");
		}
	}

	public boolean isbCanalLeitorOK() {
		return bCanalLeitorOK;
	}

	public boolean isbCanalIndicadorOK() {
		return bCanalIndicadorOK;
	}
	
	public void liberar(){
		if(BT_Device_Indicador != null){ 
			BT_Device_Indicador.DesconectarSocket();
			BT_Device_Indicador = null;
			Log.i(LogClasse,"Device indicador liberado");
		}
		
		if(BT_Device_Leitor != null){ 
			BT_Device_Leitor.DesconectarSocket();
			BT_Device_Leitor = null;
			Log.i(LogClasse,"Device leitor liberado");
		}
		
		if(mBluetoothAdapter != null){
			mBluetoothAdapter = null;
			Log.i(LogClasse,"Adaptador liberado");
		}
	}
}
