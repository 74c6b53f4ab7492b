package br.com.ralveria.funcoes.bluetooth;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Exposes the service operations to a bound Activity through InterfaceComServico; each method only
 * forwards to ServicoBT.
 */
public class BindBT extends ServicoBT implements InterfaceComServico{
/*---------- : Interface de interação entre Atividade e Servico : ----------*/

	private final IBinder conexao  = new LocalBinder();		
	
	public class LocalBinder extends Binder {
		//Já que esta classe é executada no processo do aplicativo que hospeda este serviço,
		//ela pode entregar a instância deste serviço para realizar operações públicas.
		
		public InterfaceComServico getInterfaceComServicoBT() {   
            // Returns the service instance itself, which only works for a client running in the
            // same process.
            return BindBT.this;                        
        }
	}
	
	/**
	 * Overrides the null binder of ServicoBT, so binding to this class is what makes the interface
	 * available.
	 */
	public IBinder onBind(Intent intent) {
		return conexao;
	}

	/**
	 * Starts the polling thread; abrir must run first, or the thread finds no connected device and
	 * stops.
	 */
	public void iniciar() {
		iniciarServico();
	}
	
	public void abrir(String MAC_indicador, String MAC_leitor) {
		abrirCanal(MAC_indicador,MAC_leitor); 
	}	
	
	public void tara() {
		taraIndicador();
	}
	
	public void repesar() {
		verificaIndicador();
	}
	
	public boolean isIndicador() {
		return isIndicadorConectado();
	}
	
	public boolean isLeitor() {
		return isLeitorConectado();
	}
	
	public void saindo() {
		setSaindo();
	}
	
	public boolean thread_parada() {
		return isThreadParada();
	}
	
	public String retorna_peso() {
		return getPesoLido();
	}
	
	public String retorna_tag() {
		return getTagLido();
	}
	
	public void limpa_tag_lido() {
		setTagLidoNulo();
	}
	
	public String retorna_peso_status() {
		return getPesoStatus(); 
	}

/*-------------- : end Interface de interação entre Atividade e Servico :--------------*/
}
