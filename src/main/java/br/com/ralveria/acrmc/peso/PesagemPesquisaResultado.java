package br.com.ralveria.acrmc.peso;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Intent;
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
import android.widget.Toast;

import br.com.ralveria.acrmc.R;
import br.com.ralveria.acrmc.bd.MeuDBHandler;
import br.com.ralveria.acrmc.bd.sql.ExportaCursor;
import br.com.ralveria.acrmc.bd.sql.PesagemSQL;
import br.com.ralveria.funcoes.RepositorioFuncoes;
import br.com.ralveria.funcoes.Constantes;

@SuppressLint("InflateParams") 
public class PesagemPesquisaResultado extends ListActivity{

	private MeuDBHandler  			conexao;
	private PesagemSQL				pesagemsql;
	private Cursor		 			cursPesagens = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// pegando o acesso ao banco de dados
		conexao = new MeuDBHandler(this.getBaseContext(), null, null, 1);
		pesagemsql = new PesagemSQL();
		
		// pega a referencia da listview
		ListView lstes = getListView();
		//INFLA O OS CABECARIO (grande) NA EXIBICAO DO CURSOR
        final LayoutInflater li = getLayoutInflater();
        final View viewCabecario = li.inflate(R.layout.cabecario_grande, null);
        lstes.addHeaderView(viewCabecario);
        //INFLA A LISTVIEW NA EXIBICAO DO CURSOR
        final View viewTitulos = li.inflate(R.layout.pesagem_pesquisa_resultado, null);
        // Two header views are added, so header taps reach onListItemClick with a non-positive id.
        lstes.addHeaderView(viewTitulos);
        ((TextView) viewTitulos.findViewById(R.id.labePPR_Regime)).setText(getResources().getString(R.string.strRegime));
        
	}
	
	protected void onResume() {
		
		String p_brinco  =null;
		String p_data1	 =null;
		String p_data2 	 =null;
		// Closed once a new query has replaced it.
		Cursor anterior  =cursPesagens;
		
		//	-	PESQUISA DA SQL
		//verifica se a chamada a essa activity veio com extras
		Bundle extras = getIntent().getExtras();
		if (extras != null){
			
				
			// The weighing search sender means a search by ear tag and date range; the session
			// sender means one session. Any other value, or none, leaves the previous cursor in
			// place, null on first run.
			if(extras.getInt("sender") == Constantes.iSenderPesquisarPesagem){
				if(extras.getString("pbrinco") != null)
					p_brinco = extras.getString("pbrinco");
				if(extras.getString("pdata1") != null)
					p_data1 = extras.getString("pdata1");
				if(extras.getString("pdata2") != null)
					p_data2 = extras.getString("pdata2");
				//	-	chamando o metodo para montar os resultados da pesquisa
				cursPesagens = pesagemsql.cursorPesagens(conexao, p_brinco, p_data1, p_data2);
			}
			
			if(extras.getInt("sender") == Constantes.iSenderPesquisarPesagemSessao){
				int sessao_pesagem = extras.getInt("sessao_pesagem");
				// getInt returns 0 when "sessao_pesagem" is absent, so that session number is
				// queried.
				cursPesagens = pesagemsql.cursorPesagens(conexao, sessao_pesagem);
			}
			
		}
		
	    
		//	-	montando o adapter da lista com o resultado da pesquisa
		if (cursPesagens != null){
			String[] de = {"brinco", "data", "peso", "regime"};
	        int[] para = {R.id.labePPR_Brinco, R.id.labePPR_Data, R.id.labePPR_Peso, R.id.labePPR_Regime};
	        SimpleCursorAdapter ca = new SimpleCursorAdapter(getBaseContext(), R.layout.pesagem_pesquisa_resultado, cursPesagens, de, para  , 0);
	        
	        ca.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
				
				@Override
				public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
					// Index 2 in the cursor is taken to be the weight column; this depends on the
					// column order of the query, not on the de array.
					if (columnIndex == 2) {
			            //get the value from the cursor
			            float fPeso = cursor.getFloat(columnIndex);

			            //the column with column index of 2 (peso) is shown with one decimal place
			            TextView tv = (TextView)view;
			            // Weight is shown with one decimal place; other columns fall through to
			            // the default text binding.
			            tv.setText(RepositorioFuncoes.FormataComUmaCasa(fPeso));

			            return true;
			        }
			        return false;
				}
			});
	        
	        setListAdapter(ca);
		}
		else {
			setListAdapter(null);
			Toast.makeText(getBaseContext(), getResources().getText(R.string.strNenhumRegistroEncontrado) , Toast.LENGTH_SHORT).show();
		}
		if (anterior != null && anterior != cursPesagens)
			anterior.close();
         
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		if (cursPesagens != null)
			cursPesagens.close();
		super.onDestroy();
	}
	
	protected void onListItemClick(ListView l, View v, int position, long _id) {
		super.onListItemClick(l, v, position, _id);
		 
		 //se tiver um indice eu mando as demais informacoes da pesagem
		if(_id > 0){
			//-	pegando a referencia para a label_data
			TextView label_data 		= (TextView)v.findViewById(R.id.labePPR_Data);
		    TextView label_brinco 		= (TextView)v.findViewById(R.id.labePPR_Brinco);
		    TextView label_peso 		= (TextView)v.findViewById(R.id.labePPR_Peso);
		    TextView label_regime 		= (TextView)v.findViewById(R.id.labePPR_Regime);


		    String str_data	 	= label_data.getText().toString();
		    String str_brinco 	= label_brinco.getText().toString();
		    String str_peso 	= label_peso.getText().toString();
		    String str_regime 	= label_regime.getText().toString();
			
			Intent it = new Intent(getBaseContext(), PesagemConsultaExclusao.class);
			// The weight sent on is the formatted text, so the delete screen shows the one-decimal
			// value.
			it.putExtra("p_id", _id);
			it.putExtra("p_data", str_data);
			it.putExtra("p_brinco", str_brinco);
			it.putExtra("p_peso", str_peso);
			it.putExtra("p_regime", str_regime);
			startActivity(it);
		}
		else
			Toast.makeText(getBaseContext(), getResources().getText(R.string.strListagemPesagens) , Toast.LENGTH_SHORT).show();
	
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
        	
        	String mNomeArquivo = "pesagens_"+ RepositorioFuncoes.retornaYYYYMMDD() + ".csv";
        	
        	// Exports whatever cursor is current, possibly null when no sender matched.
        	new ExportaCursor(cursPesagens, mNomeArquivo.toString(), this);
            return true;
        }
        
        return super.onMenuItemSelected(featureId, item);
    }
	    
}
