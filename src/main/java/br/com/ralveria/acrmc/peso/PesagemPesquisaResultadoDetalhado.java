package br.com.ralveria.acrmc.peso;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.ralveria.acrmc.R;
import br.com.ralveria.acrmc.bd.MeuDBHandler;
import br.com.ralveria.acrmc.bd.sql.ExportaCursor;
import br.com.ralveria.acrmc.bd.sql.PesagemSQL;
import br.com.ralveria.funcoes.RepositorioFuncoes;
import br.com.ralveria.funcoes.Constantes;

@SuppressLint("InflateParams") 
public class PesagemPesquisaResultadoDetalhado extends ListActivity{

	private MeuDBHandler  			conexao;
	private PesagemSQL				pesagemsql;
	private Cursor		 			cursPesagensDetalhado = null;
	private ListView 				listview;
	
	/**
	 * Settings are read once in onCreate, so changes take effect only when the activity is
	 * recreated.
	 */
	private float					rendimentoCarcaca = 0.0f;
	private float					valorArroba		= 0.0f;
	private float					valorPesoVivo	= 0.0f;
	private String					pesoExpressoEm;
	private float					pesoParaAbate	= 0.0f;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//pega os valors prefernecia o rendimento de carcaca e o valor da arroba
		SharedPreferences prefs = getSharedPreferences("terminal_acores", MODE_PRIVATE);
		// Yield defaults to 100, which leaves the arroba weight unchanged; price and slaughter
		// weight default to 0.
		rendimentoCarcaca 	= prefs.getFloat("rendimento_carcaca", 100.0f);
		valorArroba 		= prefs.getFloat("valor_arroba", 0.0f);
		valorPesoVivo		= prefs.getFloat("valor_peso_vivo", 0.0f);
		pesoParaAbate		= prefs.getFloat("peso_abate", 0.0f);
		pesoExpressoEm		= prefs.getString("peso_expresso_em", "arroba_rendimento");
		
		// seta a orientecao da activity pra landscape (paisagem)
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		// pegando o acesso ao banco de dados
		conexao = new MeuDBHandler(this.getBaseContext(), null, null, 1);
		pesagemsql = new PesagemSQL();
		
		// pega a referencia da listview
		listview = getListView();
		//INFLA O OS CABECARIO (grande) NA EXIBICAO DO CURSOR
        final LayoutInflater li = getLayoutInflater();
        final View viewCabecario = li.inflate(R.layout.cabecario_grande, null);
        listview.addHeaderView(viewCabecario);
        
        //INFLA A LISTVIEW NA EXIBICAO DO CURSOR
        final View viewTitulos = li.inflate(R.layout.pesagem_pesquisa_res_detalhado, null);
        listview.addHeaderView(viewTitulos);
        
	}
	
	protected void onResume() {
			
		//	-	PESQUISA DA SQL
		Bundle extras = getIntent().getExtras();
		
		// No null check on extras: this screen must always be opened with "sessao_pesagem".
		int sessao_pesagem = extras.getInt("sessao_pesagem");
		if (cursPesagensDetalhado != null)
			cursPesagensDetalhado.close();
		cursPesagensDetalhado = pesagemsql.cursorPesagensDetalhado(conexao, sessao_pesagem);

		//	-	montando o adapter da lista com o resultado da pesquisa
		if (cursPesagensDetalhado != null){
			String[] de = {"data", "brinco", "sexo", "peso", "gpd", "peso_a", "rend_a", "rend_v", "dpa"};
	        int[] para = {R.id.labePPD_Data, R.id.labePPD_Brinco, R.id.labePPD_Sexo, R.id.labePPD_PesoKg, R.id.labePPD_GPDKg,
	        			  R.id.labePPD_PesoArroba, R.id.labePPD_RendArroba, R.id.labePPD_RendMoeda, R.id.labePPD_DiasParaAbate};
	        SimpleCursorAdapter ca = new SimpleCursorAdapter(getBaseContext(), R.layout.pesagem_pesquisa_res_detalhado, cursPesagensDetalhado, de, para  , 0);
	        
	        ca.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
				
				@Override
				public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
					// Index 2 and indexes 5 to 9 are formatted here; which columns these are
					// depends on the query's column order, and the branches below pick by column
					// name.
					if ((columnIndex == 2) || ((columnIndex >= 5) && (columnIndex <= 9))) {
			            //get the value from the cursor
			            float fValor = cursor.getFloat(columnIndex);
			            
			            if ((cursor.getColumnName(columnIndex).equals("peso_a") ||
			            	cursor.getColumnName(columnIndex).equals("rend_a") ||
			            	cursor.getColumnName(columnIndex).equals("rend_v"))) {
			            	//pegue o peso em arrobas
			            	float peso = cursor.getFloat(cursor.getColumnIndex("peso"));
			            	// One arroba is taken as 15 kg: 450 kg becomes 30.
			            	peso /= Constantes.Arroba;
			            	fValor = peso;
			            	//Faca o rendimento de carcaca
			            	if ((cursor.getColumnName(columnIndex).equals("rend_a")) ||
			            		cursor.getColumnName(columnIndex).equals("rend_v")){
			            		// Applies carcass yield as a percentage: 30 arrobas at 52 becomes
			            		// 15.6.
			            		fValor *= (rendimentoCarcaca / 100);
		            		
			            		//faca o valor de venda
			            		if (cursor.getColumnName(columnIndex).equals("rend_v")){
			            			if (pesoExpressoEm.equals("arroba_rendimento")){
			            				// Sale value per arroba of carcass, e.g. 15.6 × 300 =
			            				// 4680.
			            				fValor *= valorArroba;
			            			}else{
			            				peso = cursor.getFloat(cursor.getColumnIndex("peso"));
			            				// Otherwise the sale price is per kg of live weight,
			            				// ignoring the yield.
			            				fValor = peso * valorPesoVivo;
			            			}
			            		}
			            			
			            	}
			        }
			        
			        if ((cursor.getColumnName(columnIndex).equals("gpd") ||
			    		 cursor.getColumnName(columnIndex).equals("dpa"))){
			        	int fg_animal = cursor.getInt(cursor.getColumnIndex("fg_animal"));
			        	float peso = cursor.getFloat(cursor.getColumnIndex("peso"));
			        	String data = cursor.getString(cursor.getColumnIndex("data"));
			        	// Daily gain is computed per row with its own database query for that
			        	// animal and date.
			        	fValor = pesagemsql.pesoGPD(conexao, fg_animal, peso, data);
			        	
			        	//faca o calculo para dias para abate.
			        	if (cursor.getColumnName(columnIndex).equals("dpa")){
			        		// With no positive gain the days to slaughter show 0, avoiding
			        		// division by zero or a negative gain.
			        		if (fValor > 0){
			        			peso = cursor.getFloat(cursor.getColumnIndex("peso"));
			        			// Remaining kg divided by daily gain: (500 − 440) / 1.2 = 50 days;
			        			// an animal already past the target gives a negative number.
			        			fValor = (pesoParaAbate - peso) / fValor;
			        		}
			        		else
			        			fValor = 0;
			        	}
			        }
			            
		            
		            TextView tv = (TextView)view;
		            // All these columns are shown with two decimals, days to slaughter included.
		            tv.setText(RepositorioFuncoes.FormataDecimal(fValor, "0.00"));

		            return true;
		        }
		        return false;
				}
			});
	        
	        setListAdapter(ca);
		}
         
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		if (cursPesagensDetalhado != null)
			cursPesagensDetalhado.close();
		super.onDestroy();
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_compartilhar, menu);
        return true;
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (item.getItemId() == R.id.miteCompartilhar) {
        	
        	//	-	MANDAR NO FORMATO CSV
        	String mNomeArquivo = "pesagens_detalhado_"+ RepositorioFuncoes.retornaYYYYMMDD() + ".csv";
        	exportarListActivity(mNomeArquivo);
            return true;
        }
        
        return super.onMenuItemSelected(featureId, item);
    }
	    
    /**
     * Exports what is on screen rather than the cursor, so the derived values above are included.
     */
    private void exportarListActivity(String mNomeArquivo){
        
    	// The count includes the two header rows: the banner's slot stays null, and the column-title
    	// row has the same labels as a data row, so its titles become the file's first line.
    	String[] array = new String[listview.getAdapter().getCount()];
    	//obtendo os valores do adapter;
    	for(int i = 0; i < listview.getAdapter().getCount(); i++)
    	{
    	    //obtendo a view na posicao i;
    	    View child = listview.getAdapter().getView(i, null, listview);

    	    //obtendo os TextViews da linha;
    	    TextView cdata = (TextView) child.findViewById(R.id.labePPD_Data);
    	    TextView cbrinco = (TextView) child.findViewById(R.id.labePPD_Brinco);
    	    TextView csexo = (TextView) child.findViewById(R.id.labePPD_Sexo);
    	    TextView cpeso = (TextView) child.findViewById(R.id.labePPD_PesoKg);
    	    TextView cgpd = (TextView) child.findViewById(R.id.labePPD_GPDKg);
    	    TextView cpesoArroba = (TextView) child.findViewById(R.id.labePPD_PesoArroba);
    	    TextView crendAtual = (TextView) child.findViewById(R.id.labePPD_RendArroba);
    	    TextView crendValor = (TextView) child.findViewById(R.id.labePPD_RendMoeda);
    	    TextView cdpa = (TextView) child.findViewById(R.id.labePPD_DiasParaAbate);


    	    //so armazena as linhas que possuem os campos da pesagem
    	    if (cdata != null)
    	        //armazenar o valor da cada labelTextView no elemento do array;
    	    	array[i] = 	cdata.getText().toString() + ";" +
    	    				cbrinco.getText().toString() + ";" + 
    	    				csexo.getText().toString() + ";" + 
    	    				cpeso.getText().toString() + ";" + 
    	    				cgpd.getText().toString()  + ";" +
    	    				cpesoArroba.getText().toString() + ";" +
    	    				crendAtual.getText().toString() + ";" +
    	    				crendValor.getText().toString() + ";" +
    	    				cdpa.getText().toString() + ";";

    	}
    	
    	// The array keeps a null entry for the banner; each line ends with a trailing ";".
    	new ExportaCursor(array, mNomeArquivo.toString(), this);
    	    
    }
}
