/*
 * Lists the events found for a search by ear tag (brinco) and date range, under two header rows.
 * Each onResume reads the filters from the launching intent, queries again through EventosSQL and
 * binds the resulting cursor to the list. Tapping a data row opens EventoConsultaExclusao with
 * that row's id and shown texts; since that screen can delete the event, the new query on return
 * drops the deleted row. The cursEventos field is shared by onResume, onDestroy and the share
 * export.
 */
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
import br.com.ralveria.acrmc.bd.sql.EventosSQL;
import br.com.ralveria.acrmc.bd.sql.ExportaCursor;
import br.com.ralveria.funcoes.RepositorioFuncoes;

@SuppressLint("InflateParams") 
public class EventosPesquisaResultado extends ListActivity{

	/**
	 * Created once in onCreate and reused by every query in onResume.
	 */
	private MeuDBHandler 			conexao;
	private EventosSQL				eventosql;
	/**
	 * Holds the latest query result; replaced on each resume, closed in onDestroy, exported by the
	 * share menu.
	 */
	private Cursor					cursEventos;
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//pegando o acesso ao banco de dados
		conexao = new MeuDBHandler(this.getBaseContext(), null, null, 1);
		eventosql = new EventosSQL();
		
		//pegue uma referencia da listview
		ListView lstes = getListView();
		
        //INFLA O OS CABECARIO (grande) NA EXIBICAO DO CURSOR
        final LayoutInflater li = getLayoutInflater();
        // Added as the list's first header, so data rows start at position 2.
        final View viewCabecario = li.inflate(R.layout.cabecario_grande, null);
        lstes.addHeaderView(viewCabecario);
        
        //	-	INFLA A LISTVIEW NA EXIBICAO DO CURSOR
        final View viewTitulos = li.inflate(R.layout.pesagem_pesquisa_resultado, null);
        lstes.addHeaderView(viewTitulos);
        
	    //seta o HEADER DA LISTA
         TextView labelAux 	= (TextView)findViewById(R.id.labePPR_Peso);
         labelAux.setText(getResources().getString(R.string.strEvento).toString());
         
	}
	
	/**
	 * Runs on first display and on every return from another screen, so the list is always rebuilt
	 * from the database.
	 */
	protected void onResume() {
		
		String p_brinco =null;
		String p_data1	=null;
		String p_data2 	=null;
		
		//	-	PESQUISA DA SQL
		//verifica se a chamada a essa activity veio com extras
		Bundle extras = getIntent().getExtras();
		// Without extras, all three filters stay null and are passed to cursorEventos as null.
		if (extras != null){
				
			if(extras.getSerializable("pbrinco") != null)
				p_brinco = extras.getString("pbrinco");
			if(extras.getString("pdata1") != null)
				p_data1 = extras.getString("pdata1");
			if(extras.getString("pdata2") != null)
				p_data2 = extras.getString("pdata2");
		}
		
		//	-	chamando o metodo para montar os resultados da pesquisa
		if (cursEventos != null)
			cursEventos.close();
		// The old cursor is closed just above, before this new query replaces it.
		cursEventos = eventosql.cursorEventos(conexao, p_brinco, p_data1, p_data2);
	    
		//	-	montando o adapter da lista com o resultado da pesquisa
		if (cursEventos != null){
			// Columns and label ids pair up by position; the event text from apontamento goes into
			// the label that the title header shows as the event column.
			String[] de={"brinco", "data", "apontamento"};
	        int[] para = {R.id.labePPR_Brinco, R.id.labePPR_Data, R.id.labePPR_Peso};
	        SimpleCursorAdapter ca = new SimpleCursorAdapter(getBaseContext(), R.layout.pesagem_pesquisa_resultado, cursEventos, de, para  , 0);
	        setListAdapter(ca);
		}
		else {
			// A null cursor clears the list and shows a no-events toast.
			setListAdapter(null);
			Toast.makeText(getBaseContext(), getResources().getText(R.string.strNenhumEventoEncontrado) , Toast.LENGTH_SHORT).show();
		}
         
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		if (cursEventos != null)
			cursEventos.close();
		super.onDestroy();
	}
	
	/**
	 * A header row reports an id of -1, so the _id > 0 test keeps headers, and any row with id 0,
	 * from opening the detail screen.
	 */
	protected void onListItemClick(ListView l, View v, int position, long _id) {
		super.onListItemClick(l, v, position, _id);
		 
		 //se tiver um indice eu mando as demais informacoes do evento
		if(_id > 0){
			//-	pegando a referencia para a label_data
			TextView label_data 		= (TextView)v.findViewById(R.id.labePPR_Data);
		    TextView label_brinco 		= (TextView)v.findViewById(R.id.labePPR_Brinco);
		    TextView label_evento 		= (TextView)v.findViewById(R.id.labePPR_Peso);

		    // The detail screen gets the texts already shown in the row, so no second query is
		    // needed.
		    String str_data	 	= label_data.getText().toString();
		    String str_brinco 	= label_brinco.getText().toString();
		    String str_evento	= label_evento.getText().toString();
			
			Intent it = new Intent(getBaseContext(), EventoConsultaExclusao.class);
			// Sent as a long; EventoConsultaExclusao reads it with getLong and casts it to int.
			it.putExtra("p_id", _id);
			it.putExtra("p_data", str_data);
			it.putExtra("p_brinco", str_brinco);
			it.putExtra("p_apontamento", str_evento);
			startActivity(it);
		}
		else
			Toast.makeText(getBaseContext(), getResources().getText(R.string.strListagemEventos) , Toast.LENGTH_SHORT).show();
	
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
        	
        	// The file name is eventos_ followed by the date string from retornaYYYYMMDD and .csv.
        	String mNomeArquivo = "eventos_"+ RepositorioFuncoes.retornaYYYYMMDD() + ".csv";
        	
        	new ExportaCursor(cursEventos, mNomeArquivo.toString(), this);
            return true;
        }
        
        return super.onMenuItemSelected(featureId, item);
    }
	    
}
