/*
 * Lets the user add a new Diagnostico record for an animal, or view and delete an existing one,
 * picking the layout by whether the starting intent carries a positive p_id. onCreate binds the
 * fields of that layout and fills them, either from the intent extras or with today's date.
 * onCreateOptionsMenu enables one menu item only for new records and another only for existing
 * ones. Saving checks the date first, then Validado resolves the typed vaca tag to an animal id in
 * iVaca, and Gravar builds a Diagnostico from the form and inserts it through DiagnosticoSQL.
 * Delete and cancel each ask for confirmation before finishing the activity.
 */
package br.com.ralveria.acrmc.reprodutivo;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralveria.acrmc.R;
import br.com.ralveria.acrmc.bd.MeuDBHandler;
import br.com.ralveria.acrmc.bd.sql.AnimalSQL;
import br.com.ralveria.acrmc.bd.sql.DiagnosticoSQL;
import br.com.ralveria.acrmc.entidades.Diagnostico;
import br.com.ralveria.funcoes.RepositorioFuncoes;

import java.util.Locale;

public class DiagnosticoInclusaoExclusao extends Activity {

	/**
	 * Both onCreate branches assign these same fields, each from its own layout, so the menu
	 * handlers work the same in either mode.
	 */
	EditText editData, editVaca;
	RadioGroup gboxTipo;
	RadioButton rbutP, rbutV;
	
	/**
	 * Id of the record being viewed; it stays 0 in inclusion mode, and that value drives which
	 * menu items are enabled and which row Excluir deletes.
	 */
	private int _chave = 0;
	/**
	 * Written by Validado and read by Gravar, so Validado must run before the Diagnostico is
	 * built.
	 */
	private int iVaca = 0;
	
	/**
	 * Rebuilt from scratch on each Validado call and shown in the warning dialog when validation
	 * fails.
	 */
	String sNaoValidado = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		
		// The same p_id test runs again below; both checks must agree, or the field lookups would
		// search a layout that was never set.
		if (extras != null && extras.getLong("p_id") > 0)
			setContentView(R.layout.reprodutivo_dia_consulta_exclusao);
		else
			setContentView(R.layout.reprodutivo_dia_inclusao);		
		
		// labeCME_Titulo is looked up before the branch, so both layouts must contain it.
		TextView labe = (TextView) findViewById(R.id.labeCME_Titulo);
		labe.setText(getString(R.string.strDiagnostico));

		
		if (extras != null && extras.getLong("p_id") > 0) {
			editData = (EditText) findViewById(R.id.editRDC_Data);
			editVaca = (EditText) findViewById(R.id.editRDC_Vaca);
			gboxTipo = (RadioGroup) findViewById(R.id.gboxRDC_Tipo);
			rbutP = (RadioButton) findViewById(R.id.rbutRDC_T_Prenha);
			rbutV = (RadioButton) findViewById(R.id.rbutRDC_T_Vazia);
		
			// The long id is narrowed to int here, so ids beyond the int range would wrap.
			_chave = (int) extras.getLong("p_id");
			String data = extras.getString("p_data");
			String vaca = extras.getString("p_vaca");
			String tipo = extras.getString("p_custom3");
			
			// View mode expects p_data, p_vaca and p_custom3 to be present; any tipo other than
			// "PRE" checks the second radio button.
			editData.setText(data.toString());
			editVaca.setText(vaca.toString());

			if (tipo.equals("PRE"))
				gboxTipo.check(rbutP.getId());
			else
				gboxTipo.check(rbutV.getId());
		}
		else
		{
			editData = (EditText) findViewById(R.id.editRDI_Data);
			editVaca = (EditText) findViewById(R.id.editRDI_Vaca);
			gboxTipo = (RadioGroup) findViewById(R.id.gboxRDI_Tipo);
			rbutP = (RadioButton) findViewById(R.id.rbutRDI_T_Prenha);
			rbutV = (RadioButton) findViewById(R.id.rbutRDI_T_Vazia);
			
			// New records start with today's date from the shared helper, which the save action
			// later checks against dd/MM/yyyy.
			editData.setText(RepositorioFuncoes.retornaBRData());
			
			// If the intent has extras but no positive p_id, it must also carry p_vaca_brinco,
			// since toString is called on the value before any null check.
			if (extras != null && extras.getString("p_vaca_brinco").toString().length() > 0)
				editVaca.setText(extras.getString("p_vaca_brinco").toString());
		}

		// Lets the user type a dot as the date separator: when the text ends in '.', that dot is
		// swapped for '/'.
		editData.addTextChangedListener(new TextWatcher() {            
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//troca o ponto digitado no final por barra
				if (s.length() > 0 && s.toString().charAt(s.length() - 1) == '.') {
					// Example: typing "12." gives "12", then "12/" is written back.
					CharSequence sData = s.toString().substring(0, s.length() - 1) + '/';
					editData.setText(sData.toString());
					// setText puts the cursor back at the start, so it is moved to the end. The
					// re-entrant call made by setText sees text ending in '/', so the swap does
					// not repeat.
					editData.setSelection(editData.getText().length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
				
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		getMenuInflater().inflate(R.menu.gravar_cancelar_excluir, menu);
		
		// Items are addressed by position in the inflated menu, so reordering
		// gravar_cancelar_excluir changes which items these two toggles affect.
		boolean bHabilitado = _chave == 0;
		menu.getItem(0).setEnabled(bHabilitado);

		bHabilitado = _chave > 0;
		menu.getItem(2).setEnabled(bHabilitado);
		
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		switch (item.getItemId()) {
		
			case R.id.miteOP3Cancelar:
				
				Cancelar();
				
				return true;
				
			case R.id.miteOP3Excluir:
							
				Excluir();
				
				return true;
				
			case R.id.miteOP3Gravar:
	
				// The date is checked before Validado, so an invalid date shows its own message
				// and no database lookup is made.
				if (RepositorioFuncoes.DataValida(editData.getText().toString(), "dd/MM/yyyy")) {
					
					if(Validado())
						Gravar();
					else {
						
						// sNaoValidado already holds the heading plus one line per missing item,
						// as filled in by the Validado call just above.
						final Dialog dialog = new Dialog(this);
						dialog.setContentView(R.layout.dialog_ok);
						dialog.setTitle(getResources().getText(R.string.strAviso));
	
						TextView labe = (TextView) dialog.findViewById(R.id.labeDOK_Aviso);
						labe.setText(sNaoValidado);
	
						Button btun = (Button) dialog.findViewById(R.id.btunDOK_OK);
						btun.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						
						dialog.show();
					}		
				}
				else
				{
					final Dialog dialog = new Dialog(this);
					dialog.setContentView(R.layout.dialog_ok);
					dialog.setTitle(getResources().getText(R.string.strAviso));

					TextView labe = (TextView) dialog.findViewById(R.id.labeDOK_Aviso);
					labe.setText(getResources().getText(R.string.strDataInvalida));

					Button btun = (Button) dialog.findViewById(R.id.btunDOK_OK);
					btun.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					
					dialog.show();					
				}
				return true;
		}
		
		return super.onMenuItemSelected(featureId, item);
		
	}
	
	private void Excluir()
	{
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialogo_sim_nao);
		dialog.setTitle(getResources().getText(R.string.strConfirmacao));

		TextView labe = (TextView) dialog.findViewById(R.id.labeSN_Aviso);
		labe.setText(getResources().getText(R.string.strConfirmaExcluir));
		
		Button butnSim = (Button) dialog.findViewById(R.id.btunSN_OP_Sim);
		butnSim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				// A new handler is opened on each confirmation. When the delete count is 0, the
				// dialog stays open, so the user can retry or dismiss it.
				MeuDBHandler dbHandler = new MeuDBHandler(getBaseContext(), null, null, 1);
											
				int result = new DiagnosticoSQL().excluirDiagnostico(dbHandler, _chave);	
				if (result > 0) {										
					Toast.makeText(getBaseContext(), getResources().getText(R.string.strExcluidoComSucesso), Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					finish();
				}							
				else
					Toast.makeText(getBaseContext(), getResources().getText(R.string.strErroAoExcluir), Toast.LENGTH_SHORT).show();
			}
		});
		
		Button butnNao = (Button) dialog.findViewById(R.id.butnSN_OP_Nao);
		butnNao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	private void Cancelar()
	{
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialogo_sim_nao);
		dialog.setTitle(getResources().getText(R.string.strConfirmacao));

		TextView labe = (TextView) dialog.findViewById(R.id.labeSN_Aviso);
		labe.setText(getResources().getText(R.string.strConfirmaCancelar));
		
		Button butnSim = (Button) dialog.findViewById(R.id.btunSN_OP_Sim);
		butnSim.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Closes the screen with nothing written, whether the record is new or existing.
				dialog.dismiss();
				finish();
			}
		});
		
		Button butnNao = (Button) dialog.findViewById(R.id.butnSN_OP_Nao);
		butnNao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	private void Gravar()
	{
		// Validado runs again here, which also refreshes iVaca from the current vaca text before
		// it is stored.
		if(Validado() == true)
		{
			MeuDBHandler dbHandler = new MeuDBHandler(getBaseContext(), null, null, 1);		
			
			Diagnostico diagnostico = new Diagnostico();
			
			diagnostico.set_data_reg_diagnostico(editData.getText().toString());
			diagnostico.set_fg_vaca(iVaca);
			// The stored type is the first three characters of the checked button's label,
			// upper-cased in pt-BR; for example, a label beginning "Prenha" becomes "PRE", the
			// value onCreate tests for. Labels shorter than three characters would make substring
			// throw.
			diagnostico.set_diagnostico_tipo(((RadioButton) findViewById(gboxTipo.getCheckedRadioButtonId())).getText().toString()
											 .substring(0, 3).toUpperCase(new Locale("pt", "br")));											
			
			int result = new DiagnosticoSQL().incluir_diagnostico(dbHandler, diagnostico);
			
			// The positive value returned by incluir_diagnostico is appended to the success text.
			if (result > 0) {			
				Toast.makeText(	getBaseContext(), 
						getResources().getText(R.string.strDiagnosticoSalvoComSucesso).toString() + result, 
						Toast.LENGTH_SHORT).show();
				
				this.finish();
			}
			else			
				Toast.makeText(getBaseContext(), getResources().getText(R.string.strErroGravarRegistro), Toast.LENGTH_SHORT).show();
		}
	}	
	
	private boolean Validado()
	{
		// Resetting the message first keeps lines from earlier failed attempts from piling up.
		sNaoValidado = getResources().getText(R.string.strNaoConsta).toString();
		boolean bValidado = false;
		
		// Example: an empty vaca field yields the strNaoConsta text followed by a newline and the
		// strVaca text, returns false, and skips the database.
		if(editVaca.getText().toString().equals("") == true)
			sNaoValidado += "\n" + getResources().getString(R.string.strVaca);
		else
		{
			MeuDBHandler dbHandler = new MeuDBHandler(getBaseContext(), null, null, 1);
			
			// A result of 0 is treated as no matching animal for the typed tag.
			iVaca = new AnimalSQL().buscarIDAnimal(dbHandler, null, editVaca.getText().toString(), "F");
			if(iVaca == 0)
				sNaoValidado += "\n" + getResources().getString(R.string.strVaca);
			else
				bValidado = true;			
		}
				
		
		return bValidado;
	}

}
