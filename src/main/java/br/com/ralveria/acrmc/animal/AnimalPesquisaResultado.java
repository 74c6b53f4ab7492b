/*
 * Lists the animals found by a search on the ear-tag value passed in the launching intent, opens a
 * chosen animal for editing, and offers a menu action that hands the listed rows to an export.
 * onCreate opens the database helper and the SQL helper and adds two header rows. onResume reruns
 * the query on each return to the screen, then either binds the cursor or shows a message when no
 * cursor comes back. The cursor and the helper live as long as the activity, and onDestroy closes
 * them, cursor first.
 */
package br.com.ralveria.acrmc.animal;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import br.com.ralveria.acrmc.R;
import br.com.ralveria.acrmc.bd.MeuDBHandler;
import br.com.ralveria.acrmc.bd.sql.AnimalSQL;
import br.com.ralveria.acrmc.bd.sql.ExportaCursor;
import br.com.ralveria.funcoes.RepositorioFuncoes;

@SuppressLint("InflateParams")
public class AnimalPesquisaResultado extends ListActivity {

	private MeuDBHandler conexao;
	private AnimalSQL animalsql;
	private Cursor     cursAnimais;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);

		conexao   = new MeuDBHandler(getBaseContext(), null, null, 1);
		animalsql = new AnimalSQL();		
        
        // Headers are added here, before onResume sets an adapter, which older ListView versions
        // require; the list then wraps the adapter so that these two rows come first.
        getListView().addHeaderView(getLayoutInflater().inflate(R.layout.cabecario_grande, null));
        
        getListView().addHeaderView(getLayoutInflater().inflate(R.layout.animal_pesquisa_resultado, null));
    }

	@Override
	protected void onResume() {
		
		Bundle extra     = getIntent().getExtras();
		
		// A missing pbrinco extra leaves an empty filter value, which is still passed to
		// cursorAnimais.
		String parBrinco = "";
		
		if(extra.getString("pbrinco")!=null) 
			parBrinco = extra.getString("pbrinco").toString();	 

		// Requeried on every resume so returning from the edit screen shows current data; the
		// previous cursor is closed before it is replaced.
		if(cursAnimais!=null) cursAnimais.close();
		cursAnimais   = animalsql.cursorAnimais(conexao, parBrinco);
			
		if(cursAnimais!=null){

	        // Each column in de fills the view at the same index in para, so both arrays must keep
	        // the same length and order; the adapter also needs an _id column in the cursor.
	        String[] de       = {"brinco", "sexo", "data_nasc"};
	        int[]    para     = {R.id.labePR_Brinco, R.id.labePR_Sexo, R.id.labePR_DataNasc};
			
			this.setListAdapter(new SimpleCursorAdapter(getBaseContext(),
					                                    R.layout.animal_pesquisa_resultado,
					                                    cursAnimais,
					                                    de,
					                                    para,
					                                    0));
		}
		else{
			// Clearing the adapter keeps the list from holding an adapter over the cursor that was
			// closed above.
			setListAdapter(null);
			Toast.makeText(getBaseContext(), 
						   getResources().getText(R.string.strNenhumAnimalEncontrado), 
						   Toast.LENGTH_SHORT).show();
		}
		
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if(cursAnimais!=null) cursAnimais.close();
		conexao.close();
		super.onDestroy();
	}
	
	@Override
	protected void onListItemClick(ListView lista, View v, int posicao, long id) {

		// Header rows report id -1, so only animal rows reach the edit screen, with their _id
		// passed as p_id; tapping a header shows a hint instead.
		if (id > -1) {
		
			Intent intent = new Intent(getBaseContext(), AnimalInclusaoEdicaoExclusao.class);
			intent.putExtra("ptitulo", getResources().getString(R.string.strCadastroAnimal));
			intent.putExtra("p_id", id);
			startActivity(intent);			
		}
		else{
		
			Toast.makeText(getBaseContext(), 
						   getResources().getText(R.string.strListagemAnimais), 
						   Toast.LENGTH_SHORT).show();			
		}
		
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater mi = this.getMenuInflater();
        mi.inflate(R.menu.menu_compartilhar, menu);
        return true;
    }    

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) 
    {
        switch (item.getItemId()) 
        {
            case R.id.miteCompartilhar:
            	// The file name gets the current date and time, for example
            	// animais_20240131_154500.csv.
            	String nomeArquivo = "animais_" + RepositorioFuncoes.retornaYYYYMMDD() + ".csv";
            	// The cursor shown in the list is handed over together with the file name and this
            	// activity.
            	new ExportaCursor(cursAnimais, nomeArquivo.toString(), this);
                return true;
            default:
                return super.onMenuItemSelected(featureId, item);
        }
    }    
	
}
