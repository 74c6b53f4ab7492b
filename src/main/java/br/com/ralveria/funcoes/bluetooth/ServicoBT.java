/*
 * Runs one background thread that polls the reader and the indicator over the links opened by
 * AdaptadorBluetooth. Each pass reads tag frames from the reader, then sends the indicator a tare,
 * check or weight command, waits, and parses the reply into a weight and a status letter. Results
 * and pending commands sit in volatile fields shared between callers and the thread. abrirCanal
 * must run before iniciarServico, because the thread stops at once if no link is open when it
 * starts.
 */
package br.com.ralveria.funcoes.bluetooth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

@SuppressWarnings("unused")
public class ServicoBT extends Service implements Runnable {

	// Objeto para transferir mensagens de / para interface
	
	private static final String LogClasse = "ServicoBT.class";
	
	private static final String cmdTara   = ";tara";
	private static final String cmdPeso   = ";peso";
	private static final String cmdVerifica   = ";verif";
	
	/**
	 * Set by caller threads and cleared by the polling thread once sent; when both are set, tare
	 * goes first and the check waits a pass.
	 */
	private volatile boolean send_tara   = false;
	private volatile boolean send_verifica   = false;
	private volatile boolean saindo  = false;
	
	private AdaptadorBluetooth adptBT = null;
	
	private Thread threadProcesso = null ;

	private volatile String tagLido = null;	
	private volatile String pesoLido = null;
	private volatile String pesoStatus = null;
	
	byte[] buffer_rx_data = new byte[15];
	 
	public ServicoBT(){
		 
		 // Created here but not started; iniciarServico starts it, and a second start call throws
		 // IllegalThreadStateException.
		 threadProcesso = new Thread(this);
		 
		 Log.i(LogClasse,"threadProcesso criado pausado");
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		
		// Método tem de ser codificado, para se adequar ao Servico
		
		return null;
	}
	
	protected void abrirCanal(String MAC_indicador, String MAC_leitor){
		adptBT = new AdaptadorBluetooth(MAC_indicador,MAC_leitor);
		Log.i(LogClasse,"ServicoBT abrirCanal");
	}
	
	protected void iniciarServico(){
		 //thread inicio
		 threadProcesso.start();
		 Log.i(LogClasse,"threadProcesso start()");
	}
	
	protected void setSaindo(){

		saindo = true;
	}
	
	protected void taraIndicador(){
		// A tare request is recorded only while the indicator link is open; otherwise it is logged
		// and dropped.
		if( isIndicadorConectado()==true && adptBT.isbCanalIndicadorOK() ) {
		    send_tara = true;
		 }else{
			 Log.e(LogClasse,"Indicador não conectado");
		 }
	}
	
	protected void verificaIndicador(){
		if( isIndicadorConectado()==true  ) {
		    send_verifica = true;
		 }
	}
	
	/**
	 * Reads the connect flag kept by AdaptadorBluetooth, not the live socket state, so a link that
	 * drops after connecting still counts as connected.
	 */
	protected boolean isIndicadorConectado() {
		
		boolean result = false;
		
			if( adptBT != null){
			  if( adptBT.BT_Device_Indicador != null && adptBT.isbCanalIndicadorOK() ) {
				 result = true;
			  }else{
				  Log.e(LogClasse,"BT_Device_Indicador está nulo");  
			  } 
			}
	 	
		return result; 
	}
	
	protected boolean isLeitorConectado() {
		
		boolean result = false;
		
			if(adptBT != null){
			  if(adptBT.BT_Device_Leitor != null && adptBT.isbCanalLeitorOK() ) {
				 result = true;
				 
			  }else{
				  Log.e(LogClasse,"BT_Device_Leitor está nulo");  
			  }
			}else{
				Log.e(LogClasse,"adptBT está nulo");  
			}
		  
		return result; 
	}
	

	@Override
	public void onDestroy() {
		
		// The polling thread is told to stop and its pass is let end before the channels it reads
		// are released.
		Thread processo = threadProcesso;
		setSaindo();
		try {
			if(processo != null) processo.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		if(adptBT != null){  
			adptBT.liberar();
			adptBT = null;
		}
		
		super.onDestroy();
		
		Log.i(LogClasse,"onDestroy())");
	}
	
	/**
	 * Before the thread starts this is false; once run ends it nulls threadProcesso, so this
	 * returns true.
	 */
	protected boolean isThreadParada(){
		
		boolean retono = true; 
		
		if(threadProcesso != null){
			retono = threadProcesso.isInterrupted();
		}
		return retono;
	}
	
	@Override
	public void run() {
		
		Log.i(LogClasse,"run() start"); 
		
		int loop = 0;
		String peso = "";
				
		// With no open link the loop is skipped and the service stops itself right away.
		if( this.isIndicadorConectado()==false && this.isLeitorConectado()==false)
		{
			saindo = true;
			Log.i(LogClasse,"run() stop -> nenhum divice"); 
		}
		
		while(saindo==false)
		{    
			//device LEITOR
			if(this.isLeitorConectado()) {
				 
				//Limpa uma posição do buffer e lê o leitor a cada passo
				for(loop = 0;loop < buffer_rx_data.length;loop++) {
					buffer_rx_data[loop] = 0;
				
					// The inner loop runs 15 times per pass, so the reader is polled 15 times;
					// each RX may return an all-zero array when nothing arrived.
					buffer_rx_data = adptBT.BT_Device_Leitor.RX();
				
					if(buffer_rx_data[0] != 0)
					{
						//converte para caracter ASCII
						String str = new String(buffer_rx_data);
						//confere se fez a transmissão completa da RX_data
						if( str.trim().length() == 15 ){
							// trim strips zero bytes and whitespace from both ends, so a frame
							// shorter than 15 bytes is rejected; the untrimmed string is stored.
							tagLido = str;
							Log.i(LogClasse,"tagLido="+tagLido.toString());
						}
						
					}
				}
			 }
			
			//device indicador
			if(this.isIndicadorConectado()) {
				
				//Limpar buffer
				for(loop = 0;loop < buffer_rx_data.length;loop++) {
					buffer_rx_data[loop] = 0;} 
				
				//Escrever via Bluetooth 
				if(send_tara == true)
				{
					Log.i(LogClasse,"Envia tara");
					adptBT.BT_Device_Indicador.TX(cmdTara);
					send_tara = false;

				}else if(send_verifica == true){
						Log.i(LogClasse,"Envia verifica");
						adptBT.BT_Device_Indicador.TX(cmdVerifica);
					    send_verifica = false;
				}else{ 
						adptBT.BT_Device_Indicador.TX(cmdPeso);
					}
				
				try { 
					// Gives the indicator 200 ms to answer before its reply is read; an interrupt
					// is only logged.
					Thread.sleep(200); 
				} catch (InterruptedException e) { 
				  e.printStackTrace(); 
				}  
				 
				 peso = "";			
				 
				 //Ler via Bluetooth
				 buffer_rx_data = adptBT.BT_Device_Indicador.RX();
				     String status = "";
					 for(int i = 0;i<buffer_rx_data.length;i++) {
						 
						 if(buffer_rx_data[i] == 0x00) {}
						 else if(buffer_rx_data[i] == 0x3B) //separador 
						 {
						  	 // A ';' in the last byte leaves no status in this block.
						  	 if(++i == buffer_rx_data.length) break;
							 if(buffer_rx_data[i] == 0x5A){ status += (char)buffer_rx_data[i];} //ZERO 
						  else if(buffer_rx_data[i] == 0x49){ status += (char)buffer_rx_data[i];} //INSTAVEL 
					 else if(buffer_rx_data[i] == 0x45){ status += (char)buffer_rx_data[i];} //FORA DE RANGE 
						 
							 //o status encerra a leitura da palavra
							 break;
						 }else{ 
							 peso += (char)buffer_rx_data[i];
					 }
				 }
				 
				 //confere se fez a transmissão completa da palavra recebida
				 if( peso.length() > 0){
					 
					// Only a signed value is accepted; anything else leaves the previous weight
					// and status in place.
					if( peso.charAt(0) == '+' || peso.charAt(0) == '-'){
						
							try {	
								float pesof;
								try {
                                       // An unparsable value becomes 0.0 and is still stored with
                                       // its status.
                                       pesof = Float.parseFloat(peso);
                                        }
                                 catch (NumberFormatException nfe)
                                       {
                                      pesof = 0f;
                                      Log.e(LogClasse,"Erro no parse do peso NumberFormatException");
                                       }	
								// Normalizes the text, e.g. +0012.50 becomes 12.5 and -3 becomes
								// -3.0.
								peso = String.valueOf(pesof);
								}
						    finally 
								{
								pesoLido = peso;
								Log.i(LogClasse,"pesoLido="+pesoLido.toString());
								pesoStatus = status;
								Log.i(LogClasse,"pesoStatus="+pesoStatus.toString());
								}
						 }	 
						 }
				 
				 }
			
		}
		
		//Finaliza o serviço
		this.stopSelf();
		Log.i(LogClasse,"run() stop self");
		
		//Finaliza a thread
	    threadProcesso.interrupt();
	    Log.i(LogClasse,"threadProcesso interrupt");
	    threadProcesso = null;
	    Log.i(LogClasse,"threadProcesso null");
	    
	}
	
	/**
	 * Each getter returns null until the first value is stored; pesoStatus is empty when the reply
	 * carried no recognized status letter.
	 */
	protected String getPesoLido(){
		return pesoLido;
	}
	
	protected String getPesoStatus(){
		return pesoStatus;
	}
	
	protected String getTagLido(){
		return tagLido;
	}
	
	protected void setTagLidoNulo(){
		tagLido = null;
	}
}
