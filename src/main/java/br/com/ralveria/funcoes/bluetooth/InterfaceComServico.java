/*
 * Operations an activity calls on the bound Bluetooth service: open the channels, start polling,
 * request tare or recheck, and read weight, status and tag.
 */
package br.com.ralveria.funcoes.bluetooth;

public interface InterfaceComServico {
	public void iniciar();
	public void abrir(String MAC_indicador, String MAC_leitor);
	public void tara();
	public void repesar();
	public boolean isIndicador();
	public boolean isLeitor();
	public void saindo();
	public boolean thread_parada();
	public String retorna_peso();
	public String retorna_tag();
	public void limpa_tag_lido();
	public String retorna_peso_status();
}
