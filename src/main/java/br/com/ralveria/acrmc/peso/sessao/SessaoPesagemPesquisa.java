/*
 * Collects a start and end date for searching weighing sessions and opens the result list, or
 * opens the form to add a new session. Both date fields share one watcher that turns a typed '.'
 * at the end of the text into '/'. Prosseguir checks both dates against dd/MM/yyyy. Only when both
 * pass does it send them to SessaoPesagemPesquisaResultado, along with this class's tag as
 * psender. That tag makes the result screen run the date-range query and open clicked items for
 * editing.
 */
package br.com.ralveria.acrmc.peso.sessao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.ralveria.acrmc.R;
import br.com.ralveria.funcoes.RepositorioFuncoes;

public class SessaoPesagemPesquisa extends Activity {
	/**
	 * Sent as psender. SessaoPesagemPesquisaResultado compares it with equals against its own copy
	 * of the same string, so both copies must stay identical.
	 */
	private static final String LogClasse = "SessaoPesagemPesquisa.class";
	
	/**
	 * Kept so the warning dialog can be built inside the click listener, where this would refer to
	 * the listener rather than the activity.
	 */
	Context context = this;
	
	EditText editData1;
	EditText editData2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pesquisa_periodo);

		//define o titulo da tela
		View _vew = findViewById(R.id.incPPP_Cabecario);
		((TextView) _vew.findViewById(R.id.labeCME_Titulo)).setText(getString(R.string.strSessaoPesagem));
				
		editData1 = (EditText) findViewById(R.id.editPPP_DataInicial);
		editData1.setText(RepositorioFuncoes.retornaBRData(-30));
		editData2 = (EditText) findViewById(R.id.editPPP_DataFinal);
		editData2.setText(RepositorioFuncoes.retornaBRData());
		
		// One watcher serves both fields, and onTextChanged works out which field fired.
		editData1.addTextChangedListener(TextWatcherGenerico);
		editData2.addTextChangedListener(TextWatcherGenerico);
		
		Button butnPPP_Incluir = (Button) findViewById(R.id.butnPPP_Incluir);
		butnPPP_Incluir.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), SessaoPesagemInclusaoEdicaoExclusao.class);
				intent.putExtra("ptitulo", getResources().getString(R.string.strIncluirSessaoPesagem));
				startActivity(intent);				
			}
		});
		
		Button butnPPP_Prosseguir = (Button) findViewById(R.id.butnPPP_Prosseguir);
		butnPPP_Prosseguir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sData1 = editData1.getText().toString();
				// Both dates are checked before deciding, so a single invalid date is enough to
				// show the warning and start nothing.
				boolean bData1Valida = RepositorioFuncoes.DataValida(sData1, "dd/MM/yyyy");
				
				String sData2 = editData2.getText().toString();
				boolean bData2Valida = RepositorioFuncoes.DataValida(sData2, "dd/MM/yyyy");
				
				if (bData1Valida && bData2Valida) {
					Intent intent = new Intent(getBaseContext(), SessaoPesagemPesquisaResultado.class);
					intent.putExtra("pdata1", sData1);
					intent.putExtra("pdata2", sData2);
					intent.putExtra("psender", LogClasse);
					startActivity(intent);	
				}
				else {
			        final Dialog d = new Dialog(context);
			        d.setContentView(R.layout.dialog_ok);
			        d.setTitle("Aviso");
			        TextView labe = (TextView) d.findViewById(R.id.labeDOK_Aviso);
			        labe.setText("Alguma data informada está inválida!");
			        Button btun = (Button) d.findViewById(R.id.btunDOK_OK);
			        btun.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							d.dismiss();
						}
					});
			        d.show();						
				}
			}
		});
	}
	
	private TextWatcher TextWatcherGenerico = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			EditText editData = null;
			
			// The changed text is matched to a field by comparing the hash code of each field's
			// Editable with that of s. If neither matches, editData stays null and nothing is
			// changed.
			if (editData1.getText().hashCode() == s.hashCode())
				editData = editData1;
			else if (editData2.getText().hashCode() == s.hashCode())
				editData = editData2;

			if (editData != null) {
				if (s.length() > 0) {
					// Only a trailing '.' is replaced, so typing 12. gives 12/. The setText call
					// re-enters this watcher, but the new text ends in '/', so the replacement
					// does not repeat.
					if (s.toString().charAt(s.length() - 1) == '.') {
						CharSequence s1 = (s.toString().substring(0, s.length()-1)) + "/";
						editData.setText(s1.toString());
						// setText resets the cursor, so it is moved back to the end for the next
						// keystroke.
						editData.setSelection(editData.getText().length());
					}
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
}
