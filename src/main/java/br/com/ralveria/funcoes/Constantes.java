/*
 * Holds the app-wide constants. The identifier modes, scale model names and animal value units are
 * plain string keys. The integer sender codes tell a shared result screen which search launched
 * it. There are also two export directory paths, two float factors, and the comma-separated column
 * lists used as CSV headers for each exported table.
 */
package br.com.ralveria.funcoes;

public class Constantes{

	public static final String id_none = "none";
	public static final String id_brinco = "brinco";
	public static final String id_tag = "tag";
	public static final String id_tag_brinco = "tag_brinco";

	public static final String modelo_balanca_acr = "acr_heavy_duty";
	public static final String modelo_balanca_ble_nina = "nina_ble_nordic";
	
	public static final String valor_animal_em_quilos = "peso_vivo";
	public static final String valor_animal_em_arrobas_rend = "arroba_rendimento";

	/**
	 * Sender codes are grouped by thousands per search kind. The reproductive result screen
	 * switches on the 3001, 4001 and 5001 values to choose its SQL class, export file prefix and
	 * detail screen, so every code must stay distinct.
	 */
	public static final int iSenderPesquisarPesagem = 1001;
	public static final int iSenderPesquisarPesagemSessao = 1002;
	public static final int iSenderPesquisarEventos = 2001;

	public static final int iSenderPesquisarCoberturas = 3001;
	public static final int iSenderPesquisarDiagnosticos = 4001;
	public static final int iSenderPesquisarPartos = 5001;
	
	public static final String dir_txt = "/balancas_acores/arquivos/txt";
	public static final String dir_csv = "/balancas_acores/arquivos/csv";
			
	public final static float Quilos50 = 50.0F;
	public final static float Arroba = 15.0F;
	
	/**
	 * Each list names one table's columns in export order, always starting with _id.
	 */
	public static final String animaisCamposCSV = "_id,tag,brinco,data_nasc,sexo,fazenda,lote,local,categoria,motivo_aparte,raca,status,regime";
	public static final String pesagensCSV = "_id,fg_animal,data,peso,fg_sessao,regime";
	public static final String sessaoPesagensCSV = "_id,data_abertura,data_finalizacao,comentario";
	public static final String apontamentosCSV = "_id,fg_animal,data,apontamento";
	public static final String coberturasCSV = "_id,fg_vaca,fg_touro,data_reg_cobertura,cobertura_tipo";
	public static final String diagnosticosCSV = "_id,fg_vaca,data_reg_diagnostico,diagnostico_tipo";
	public static final String partosCSV = "_id,fg_vaca,data_reg_parto,parto_tipo,sexo_cria";
	public static final String cadastroAuxiliarCSV = "_id,codigo,descricao,tabela";
}
