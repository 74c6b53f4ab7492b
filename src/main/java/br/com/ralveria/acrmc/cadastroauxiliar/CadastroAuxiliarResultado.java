/*
 * Shows the records of one auxiliary table, chosen by the ptabela extra, as a list under a header
 * that shows the ptitulo title. When the com_result extra is true, a tapped row goes back to the
 * starting activity as its code and description. Otherwise the tap opens
 * InclusaoEdicaoCadastroAuxiliar to edit the record, and the menu opens the same screen empty to
 * add one. The list is rebuilt in every onResume so that changes made there appear on return. One
 * database handler lives from onCreate to onDestroy.
 */
package br.com.ralveria.acrmc.cadastroauxiliar;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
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
import br.com.ralveria.acrmc.bd.sql.CadastroAuxiliarSQL;
import br.com.ralveria.acrmc.entidades.CadastroAuxiliar;

@SuppressLint("InflateParams") public class CadastroAuxiliarResultado extends ListActivity {
	private static final String LogClasse="Cad..Aux...class";
	private MeuDBHandler conexao;
	private String sTitulo;
	private int iTabela=0;
	/**
	 * Result code handed to setResult when a row is chosen in selection mode.
	 */
	private static final int mResultCode = 1;
	/**
	 * True when the screen is started for a choice rather than for editing; it is set only if the
	 * com_result extra is present.
	 */
	private boolean bComResultado=false;
	
	private CadastroAuxiliarSQL cadastroauxiliarsql;
	/**
	 * Adapter over the current cursor. It stays null until a load finds rows, and its cursor is
	 * closed before each reload and in onDestroy.
	 */
	private SimpleCursorAdapter scadCadAux;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		sTitulo=extras.getString("ptitulo");
		iTabela = extras.getInt("ptabela");
		if(extras.containsKey("com_result")) {
			bComResultado=extras.getBoolean("com_result");
		}

		conexao=new MeuDBHandler(this.getBaseContext(), null, null, 1);
		cadastroauxiliarsql= new CadastroAuxiliarSQL();

		// When isFazendaZerada reports no records, table 1, listed as farms by
		// ListaCadastrosAuxiliares, gets a FAZ1 record before any list is loaded.
		if (cadastroauxiliarsql.isFazendaZerada(conexao)){
			// Incluir fazenda default
			CadastroAuxiliar ca= new CadastroAuxiliar();
			ca.set_tabela(1);
			ca.set_codigo("FAZ1");
			ca.set_descricao("Sem nome");
			cadastroauxiliarsql.incluir_ou_editarCadAuxiliar(conexao, ca);
			Log.i(LogClasse, "Inc fazenda default");
		}
		//Preencher Cabeçario (inflate):
		LayoutInflater layoutInflater = getLayoutInflater();
		// The header is added once here, before onResume sets any adapter.
		View view = layoutInflater.inflate(R.layout.cabecario_grande, null);
		
		// Incluir o cabeçario:
		getListView().addHeaderView(view);
		
		TextView titulo=(TextView) findViewById(R.id.labeCRP_Titulo);
		titulo.setText(sTitulo.toString());
		
	}

	@Override
	protected void onResume() {
		
		// Reloaded in onResume so records added or edited in the editor show up on return; the
		// previous list's cursor is closed first.
		if (scadCadAux != null) scadCadAux.getCursor().close();
		Cursor cursor = cadastroauxiliarsql.cursorCadastroAuxiliar(conexao, iTabela);
		
		 // A null cursor means no records; the list is then emptied, so a deleted last record goes away.
		 if (cursor != null)
	     {
		 	//Now cria um simple cursor fazendo uso do  
			// SimpleCursorAdaptador
			String[] from = new String[] { "codigo",
					"descricao" };
			int[] to = new int[] { R.id.labeCDR_Codigo, R.id.labeCDR_Descricao };
			// The codigo and descricao columns fill the two row labels. The cursor's _id becomes
			// the row id that onListItemClick receives.
			scadCadAux = new SimpleCursorAdapter(this.getBaseContext(),
					R.layout.cadastro_auxiliar_resultado, cursor, from, to, 0);
			setListAdapter(scadCadAux);
	     } else {
			setListAdapter(null);
			Toast.makeText(getBaseContext(),
					this.getResources().getText(R.string.strNenhumRegistroEncontrado),
					Toast.LENGTH_SHORT).show();
	     }
		
		
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (scadCadAux != null) scadCadAux.getCursor().close();
		conexao.close();
		super.onDestroy();
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
      super.onCreateOptionsMenu(menu);
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.incluir, menu);
      return true;
    }
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch(item.getItemId()) {
		case R.id.miteOP1Incluir:
			Incluir();
			return true;
		default:
			return super.onMenuItemSelected(featureId, item);
		}
	}

	private void Incluir() {
		Intent i = new Intent(this.getBaseContext(), InclusaoEdicaoCadastroAuxiliar.class);
		// Passar propriedades (titulo, tabela)
		i.putExtra("ptitulo", sTitulo);
		i.putExtra("ptabela", iTabela);
		startActivity(i);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// Header rows report id -1, so a click on the header only shows a hint; data rows carry
		// the record's _id.
		if (id > -1) {
			TextView textcodigo = (TextView) v.findViewById(R.id.labeCDR_Codigo);
			TextView textdescricao = (TextView) v.findViewById(R.id.labeCDR_Descricao);

			String scodigo = textcodigo.getText().toString();
			String sdescricao = textdescricao.getText().toString();
			
					
			// Verificar se o recordset deste auxiliar será devolvido apenas para escolha ou para edição:
			if (!bComResultado){
				Editar((int) id, scodigo, sdescricao);
			} else {
				// In selection mode the code goes back as retorno, the description as retorno2 and
				// the table number as ptabela, and then the activity closes.
				Intent intent = new Intent();
				intent.putExtra("retorno", scodigo);
				intent.putExtra("retorno2", sdescricao);
				intent.putExtra("ptabela", iTabela);
				setResult(mResultCode, intent);
				this.finish();
			}
			
		} else {
			Toast.makeText(getBaseContext(),
					this.getResources().getText(R.string.strCliqueEmAlgumItem),
					Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Passing the record's id makes the editor enable its delete item and attach the id to the
	 * record it saves.
	 */
	private void Editar(int id, String scodigo, String sdescricao) {
		Intent i = new Intent(this.getBaseContext(), InclusaoEdicaoCadastroAuxiliar.class);
		// Passar propriedades (id, titulo, tabela, codigo, descricao)
		i.putExtra("p_id", id);
		i.putExtra("ptitulo", sTitulo);
		i.putExtra("ptabela", iTabela);
		i.putExtra("pcodigo", scodigo);
		i.putExtra("pdescricao", sdescricao);
		startActivity(i);
		
	}

}
