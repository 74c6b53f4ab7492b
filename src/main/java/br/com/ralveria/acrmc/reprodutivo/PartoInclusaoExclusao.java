/*
 * Lets the user add a new Parto record for an animal, or view and delete an existing one, picking
 * the layout by whether the starting intent carries a positive p_id. onCreate binds the date,
 * vaca, type and sex controls of that layout and fills them from the extras or with today's date.
 * onCreateOptionsMenu enables one menu item only for new records and another only for existing
 * ones. Saving checks the date, then Validado resolves the vaca tag to an id in iVaca, and Gravar
 * builds a Parto from the form and inserts it through PartoSQL. Delete and cancel each confirm in
 * a yes/no dialog before finishing.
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
import br.com.ralveria.acrmc.bd.sql.PartoSQL;
import br.com.ralveria.acrmc.entidades.Parto;
import br.com.ralveria.funcoes.RepositorioFuncoes;

import java.util.Locale;

public class PartoInclusaoExclusao extends Activity {

	/**
	 * Both onCreate branches fill these same fields from their own layout, so the rest of the
	 * class works the same in either mode.
	 */
	EditText editData, editVaca;
	RadioGroup gboxTipo, gboxSexo;
	RadioButton rbutN, rbutA, rbutM, rbutF;
	
	/**
	 * Id of the record being viewed; it stays 0 in inclusion mode, and that value drives which
	 * menu items are enabled and which row Excluir removes.
	 */
	private int _chave = 0;
	/**
	 * Set by Validado and read by Gravar, so Validado must run before the Parto is built.
	 */
	private int iVaca = 0;
	
	/**
	 * Rebuilt on each Validado call and shown in the warning dialog when validation fails.
	 */
	String sNaoValidado = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		
		// The same p_id test is repeated below; both checks must agree so that the view ids are
		// looked up in the layout that was actually set.
		if (extras != null && extras.getLong("p_id") > 0)
			setContentView(R.layout.reprodutivo_par_consulta_exclusao);
		else
			setContentView(R.layout.reprodutivo_par_inclusao);
					
		// labeCME_Titulo is looked up before the branch, so both layouts need it.
		TextView labe = (TextView) findViewById(R.id.labeCME_Titulo);
		labe.setText(getString(R.string.strPartoAborto));

		
		if (extras != null && extras.getLong("p_id") > 0) {
			editData = (EditText) findViewById(R.id.editRPC_Data);
			editVaca = (EditText) findViewById(R.id.editRPC_Vaca);
			gboxTipo = (RadioGroup) findViewById(R.id.gboxRPC_Tipo);
			rbutN = (RadioButton) findViewById(R.id.rbutRPC_T_Normal);
			rbutA = (RadioButton) findViewById(R.id.rbutRPC_T_Aborto);
			gboxSexo = (RadioGroup) findViewById(R.id.gboxRPC_Sexo);
			rbutM = (RadioButton) findViewById(R.id.rbutRPC_S_Macho);
			rbutF = (RadioButton) findViewById(R.id.rbutRPC_S_Femea);
		
			// The long id is narrowed to int, so ids beyond the int range would wrap.
			_chave = (int) extras.getLong("p_id");
			String data = extras.getString("p_data");
			String vaca = extras.getString("p_vaca");
			String tipo = extras.getString("p_custom2");			
			String sexo = extras.getString("p_custom3");
			
			// View mode expects p_data, p_vaca, p_custom2 (type) and p_custom3 (sex); any type
			// other than "NOR" checks the second type button, and any sex other than "M" checks
			// the second sex button.
			editData.setText(data.toString());
			editVaca.setText(vaca.toString());

			if (tipo.equals("NOR"))
				gboxTipo.check(rbutN.getId());
			else
				gboxTipo.check(rbutA.getId());
			
			if (sexo.equals("M"))
				gboxSexo.check(rbutM.getId());
			else
				gboxSexo.check(rbutF.getId());
			
		}
		else
		{
			editData = (EditText) findViewById(R.id.editRPA_Data);
			editVaca = (EditText) findViewById(R.id.editRPA_Vaca);
			gboxTipo = (RadioGroup) findViewById(R.id.gboxRPA_Tipo);
			rbutN = (RadioButton) findViewById(R.id.rbutRPA_T_Normal);
			rbutA = (RadioButton) findViewById(R.id.rbutRPA_T_Aborto);
			gboxSexo = (RadioGroup) findViewById(R.id.gboxRPA_Sexo);
			rbutM = (RadioButton) findViewById(R.id.rbutRPA_S_Macho);
			rbutF = (RadioButton) findViewById(R.id.rbutRPA_S_Femea);
			
			// New records start with today's date, which the save action later checks against
			// dd/MM/yyyy.
			editData.setText(RepositorioFuncoes.retornaBRData());
			
			// An intent with extras but no positive p_id must carry p_vaca_brinco, because
			// toString is called on it before any null check.
			if (extras != null && extras.getString("p_vaca_brinco").toString().length() > 0)
				editVaca.setText(extras.getString("p_vaca_brinco").toString());
		}
		
		// Lets the user type a dot as the date separator by replacing a trailing '.' with '/'.
		editData.addTextChangedListener(new TextWatcher() {            
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//troca o ponto digitado no final por barra
				if (s.length() > 0 && s.toString().charAt(s.length() - 1) == '.') {
					// Example: "05.03." becomes "05.03/"; only the last character is tested, so a
					// dot typed earlier in the text stays unless it was last when typed.
					CharSequence sData = s.toString().substring(0, s.length() - 1) + '/';
					editData.setText(sData.toString());
					// setText resets the cursor, so it is moved to the end. The re-entrant call
					// sees a trailing '/', so the swap stops there.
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
		
		// Items are toggled by position, so their order in gravar_cancelar_excluir decides which
		// items these lines affect.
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
	
				// The date is checked before Validado, so an invalid date is reported on its own
				// and no database lookup happens.
				if (RepositorioFuncoes.DataValida(editData.getText().toString(), "dd/MM/yyyy")) {
					
					if(Validado())
						Gravar();
					else {
						
						// sNaoValidado was just filled by Validado with the heading plus the
						// missing-field lines.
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
			
				// A fresh handler is opened on each confirmation. If excluirPartos returns 0, the
				// dialog stays open for another try or for dismissal.
				MeuDBHandler dbHandler = new MeuDBHandler(getBaseContext(), null, null, 1);
											
				int result = new PartoSQL().excluirPartos(dbHandler, _chave);	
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
				
				// Closes the screen without writing anything.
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
		// Running Validado again refreshes iVaca from the current vaca text right before it is
		// stored.
		if(Validado() == true)
		{
			MeuDBHandler dbHandler = new MeuDBHandler(getBaseContext(), null, null, 1);		
			
			Parto parto = new Parto();
			
			parto.set_data_reg_parto(editData.getText().toString());
			parto.set_fg_vaca(iVaca);
			// Type and sex are stored as upper-cased prefixes of the checked labels, three
			// characters for type and one for sex, in pt-BR; for example, a label beginning
			// "Normal" becomes "NOR" and one beginning "Macho" becomes "M", matching the values
			// onCreate tests. Shorter labels make substring throw.
			parto.set_parto_tipo(((RadioButton) findViewById(gboxTipo.getCheckedRadioButtonId())).getText().toString()
								.substring(0, 3).toUpperCase(new Locale("pt", "br")));
			parto.set_sexo_cria(((RadioButton) findViewById(gboxSexo.getCheckedRadioButtonId())).getText().toString()
								.substring(0, 1).toUpperCase(new Locale("pt", "br")));	

			int result = new PartoSQL().incluir_parto(dbHandler, parto);
			
			// The positive value returned by incluir_parto is appended to the success text.
			if (result > 0) {			
				Toast.makeText(	getBaseContext(), 
						getResources().getText(R.string.strPartoAbortoSalvoComSucesso).toString() + result, 
						Toast.LENGTH_SHORT).show();
				
				this.finish();
			}
			else			
				Toast.makeText(getBaseContext(), getResources().getText(R.string.strErroAoSalvar), Toast.LENGTH_SHORT).show();
		}
	}	
	
	private boolean Validado()
	{
		// Resetting the message first drops lines left over from earlier failed attempts.
		sNaoValidado = getResources().getString(R.string.strNaoConsta);
		boolean bValidado = false;
		
		// Example: an empty vaca field yields the strNaoConsta text followed by a newline and the
		// strVaca text, returns false, and never opens the database.
		if(editVaca.getText().toString().equals("") == true)
			sNaoValidado += "\n" + getResources().getString(R.string.strVaca);
		else
		{
			MeuDBHandler dbHandler = new MeuDBHandler(getBaseContext(), null, null, 1);
			
			// A result of 0 is treated as no matching animal for the typed tag, and the same
			// strVaca line is added.
			iVaca = new AnimalSQL().buscarIDAnimal(dbHandler, null, editVaca.getText().toString(), "F");
			if(iVaca == 0)
				sNaoValidado += "\n" + getResources().getString(R.string.strVaca);
			else
				bValidado = true;			
		}
		
		return bValidado;
	}


}
