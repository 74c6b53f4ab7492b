/*
 * Lists weighing sessions under a header view, then either opens the clicked one for editing or
 * returns it to the screen that asked for it. The psender extra decides both steps. The tag from
 * SessaoPesagemPesquisa runs the date-range query with pdata1 and pdata2 and opens the edit form
 * on click. Any other tag lists the open sessions, and only the two live-weighing tags get a
 * result back. The database handler opened in onCreate lasts for the activity's life and is closed
 * in onDestroy, after the adapter's cursor.
 */
package br.com.ralveria.acrmc.peso.sessao;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralveria.acrmc.R;
import br.com.ralveria.acrmc.bd.MeuDBHandler;
import br.com.ralveria.acrmc.bd.sql.SessaoPesagemSQL;

@SuppressLint("InflateParams")
public class SessaoPesagemPesquisaResultado extends ListActivity {
	/**
	 * These strings must equal the psender values the calling screens send, because each
	 * comparison uses equals.
	 */
	private static final String Sender1LogClasse = "SessaoPesagemPesquisa.class";		
	private static final String Sender2LogClasse = "PesagemOnLine2.class";
	private static final String Sender3LogClasse = "PesagemOnLineBLE.class";
	
	/**
	 * Result code sent back to the caller together with the chosen session's name and id.
	 */
	private static final int mResultCodeSessaoPesagem = 2; 
	
	private MeuDBHandler conexao;
	private SessaoPesagemSQL sessaopesagemsql;
	private String sender;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		conexao = new MeuDBHandler(getBaseContext(), null, null, 1);
		sessaopesagemsql = new SessaoPesagemSQL();
		
		View _cabecario = getLayoutInflater().inflate(R.layout.cabecario_grande, null);
		// The header takes list position 0, so a click on it arrives in onListItemClick with id
		// -1.
		getListView().addHeaderView(_cabecario);
	}
	
	@Override
	protected void onResume() {
		// Extras are read again on every resume, so the list is requeried each time, for example
		// after returning from the edit form.
		String sData1 = null;
		String sData2 = null;
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getString("pdata1") != null)
				sData1 = extras.getString("pdata1");
			if (extras.getString("pdata2") != null)
				sData2 = extras.getString("pdata2");
			if (extras.getString("psender") != null)
				sender = extras.getString("psender");		
		}
		
		Cursor cursor;
		
		// The list's previous cursor is closed; the query below replaces it.
		if (getListAdapter() != null)
			((SimpleCursorAdapter) getListAdapter()).changeCursor(null);
		
		if (sender.equals(Sender1LogClasse))
			cursor = sessaopesagemsql.cursorSessaoPesagens(conexao, sData1, sData2);
		else
			cursor = sessaopesagemsql.cursorSessaoPesagensAberta(conexao);
		
		// When the query returns null, the adapter is cleared and a no-records toast shows instead
		// of a list.
		if (cursor != null) {
			String[] from = new String[] { 
					"data_abertura", 
					"data_finalizacao", 
					"comentario"  };
			int[] to = new int[] { 
					R.id.labeSPPR_DataAbertura, 
					R.id.labeSPPR_DataFinalizacao, 
					R.id.labeSPPR_Comentario };
			
			SimpleCursorAdapter cursorLista = new SimpleCursorAdapter(
					getBaseContext(), 
					R.layout.sessaopesagem_pesquisa_resultado, 
					cursor, 
					from, 
					to,
					0);
			
			setListAdapter(cursorLista);
			
		} else {
			setListAdapter(null);
			Toast.makeText(getBaseContext(), 
					getResources().getText(R.string.strNenhumRegistroEncontrado),
					Toast.LENGTH_SHORT).show();
		}
		
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Passing null to changeCursor closes the current cursor before the connection it came
		// from is closed.
		if (getListAdapter() != null)
			((SimpleCursorAdapter) getListAdapter()).changeCursor(null);
		conexao.close();
		super.onDestroy();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// A click on the header yields id -1 and only shows the select-an-item toast.
		if (id > -1) {
			if (sender.equals(Sender1LogClasse)) {
				Intent _intent = new Intent(getBaseContext(), SessaoPesagemInclusaoEdicaoExclusao.class);
				_intent.putExtra("ptitulo", getResources().getString(R.string.strCadastroSessaoPesagem));
				_intent.putExtra("p_id", id);
				startActivity(_intent);									
			}
			else if (sender.equals(Sender2LogClasse) || sender.equals(Sender3LogClasse)) {
				// The session name is read from the clicked row's comentario label rather than
				// from the cursor.
				String sNome = ((TextView)(v.findViewById(R.id.labeSPPR_Comentario))).getText().toString();
				Intent _intent = new Intent();
				_intent.putExtra("psessao_nome", sNome);
				_intent.putExtra("p_id", id);
				setResult(mResultCodeSessaoPesagem, _intent);
				// finish returns to the caller, which receives psessao_nome and p_id with result
				// code mResultCodeSessaoPesagem.
				finish();
			}
		}
		else {
			Toast.makeText(getBaseContext(), 
					getResources().getText(R.string.strSelecioneUmItem), 
					Toast.LENGTH_SHORT).show();
		}
	}

}
