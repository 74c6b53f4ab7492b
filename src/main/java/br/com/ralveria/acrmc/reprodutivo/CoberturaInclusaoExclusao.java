/*
 * Shows a mating or insemination record, either as an existing record that can be deleted or as a
 * new-record form that can be saved. A p_id extra above zero chooses the consult layout and fills
 * its fields from extras. Otherwise the inclusion layout opens with the date from
 * RepositorioFuncoes.retornaBRData() and, when given, a prefilled cow code. Saving runs in order:
 * a date check, then Validado, which turns the cow and optional bull codes into animal ids held in
 * iVaca and iTouro, then Gravar, which builds a Cobertura from those ids and writes it through
 * CoberturasSQL.
 */
package br.com.ralveria.acrmc.reprodutivo;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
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
import br.com.ralveria.acrmc.bd.sql.CoberturasSQL;
import br.com.ralveria.acrmc.entidades.Cobertura;
import br.com.ralveria.funcoes.RepositorioFuncoes;

import java.util.Locale;

public class CoberturaInclusaoExclusao extends Activity {
	
	/**
	 * Key of the shown record, where 0 means a new record. It decides which menu items are enabled
	 * and which record Excluir deletes.
	 */
	private int _chave = 0;
	/**
	 * Animal ids written by Validado and read by Gravar, so Validado must run before each save.
	 */
	private int iVaca = 0;
	private int iTouro = 0;
	
	EditText editData;
	EditText editVaca;
	EditText editTouro;
	
	RadioGroup gboxTipo;
	RadioButton rbutC;
	RadioButton rbutI;
	
	/**
	 * Message built by Validado that lists the failing fields, shown in a dialog by
	 * onMenuItemSelected when validation fails.
	 */
	String sNaoValidado = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Bundle.getLong returns 0 for a missing key, so extras without p_id open the
			// inclusion layout.
			if (extras.getLong("p_id") > 0) {
				setContentView(R.layout.reprodutivo_cob_consulta_exclusao);
			}
			else {
				setContentView(R.layout.reprodutivo_cob_inclusao);
			}
		}
		else {
			setContentView(R.layout.reprodutivo_cob_inclusao);
		}
		
		TextView labeTitulo = (TextView) findViewById(R.id.labeCME_Titulo);
		labeTitulo.setText(getString(R.string.strCoberturaInserminacao));
		
		if (extras != null) {
			if (extras.getLong("p_id") > 0) {
				editData = (EditText) findViewById(R.id.editRCC_Data);
				editVaca = (EditText) findViewById(R.id.editRCC_Vaca);
				editTouro = (EditText) findViewById(R.id.editRCC_Touro);
				
				gboxTipo = (RadioGroup) findViewById(R.id.gboxRCC_Tipo);
				rbutC = (RadioButton) findViewById(R.id.rbutRCC_T_Cobertura);
				rbutI = (RadioButton) findViewById(R.id.rbutRCC_T_Inseminacao);
				
				// The long key is narrowed to int here, and this value is what Excluir passes to
				// excluirCobertura.
				_chave = (int) extras.getLong("p_id");
				
				String sData = extras.getString("p_data");
				String sVaca = extras.getString("p_vaca");
				// The bull code and the record type arrive in the generic p_custom2 and p_custom3
				// extras.
				String sTouro = extras.getString("p_custom2");
				String sTipo = extras.getString("p_custom3");
				
				editData.setText(sData.toString());
				editVaca.setText(sVaca.toString());
				editTouro.setText(sTouro.toString());
				
				// Any type other than COB checks the insemination button.
				if (sTipo.equals("COB")) {
					gboxTipo.check(rbutC.getId());
				}
				else {
					gboxTipo.check(rbutI.getId());
				}
			}
			else {
				editData = (EditText) findViewById(R.id.editRCO_Data);
				editVaca = (EditText) findViewById(R.id.editRCO_Vaca);
				editTouro = (EditText) findViewById(R.id.editRCO_Touro);
				
				gboxTipo = (RadioGroup) findViewById(R.id.gboxRCO_Tipo);
				rbutC = (RadioButton) findViewById(R.id.rbutRCO_T_Cobertura);
				rbutI = (RadioButton) findViewById(R.id.rbutRCO_T_Inseminacao);			
				
				editData.setText(RepositorioFuncoes.retornaBRData());
				
				if (extras != null) {
					// A cow code passed by the calling screen prefills the cow field only when it
					// is not empty.
					if (extras.getString("p_vaca_brinco").toString().length() > 0) {
						editVaca.setText(extras.getString("p_vaca_brinco").toString());
					}
				}
			}
		}
		else {
			editData = (EditText) findViewById(R.id.editRCO_Data);
			editVaca = (EditText) findViewById(R.id.editRCO_Vaca);
			editTouro = (EditText) findViewById(R.id.editRCO_Touro);
			
			gboxTipo = (RadioGroup) findViewById(R.id.gboxRCO_Tipo);
			rbutC = (RadioButton) findViewById(R.id.rbutRCO_T_Cobertura);
			rbutI = (RadioButton) findViewById(R.id.rbutRCO_T_Inseminacao);			
			
			editData.setText(RepositorioFuncoes.retornaBRData());
		}
		
		// Replaces a trailing '.' with '/', so 05. becomes 05/. The nested setText call sees text
		// ending in '/' and changes nothing more, and the cursor is then moved back to the end.
		editData.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					if (s.toString().charAt(s.length() - 1) == '.') {
						CharSequence s1 = (s.toString().substring(0, s.length()-1)) + "/";
						editData.setText(s1.toString());
						editData.setSelection(editData.getText().length());
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.gravar_cancelar_excluir, menu);
				
		// Item 0 is enabled only when _chave is 0, and item 2 only when _chave is above 0. These
		// positions depend on the order of items in gravar_cancelar_excluir.
		boolean estado = true;
		if (_chave == 0)
			estado = true;
		else
			estado = false;

		MenuItem item = menu.getItem(0);
		item.setEnabled(estado);
		
		estado = true;
		if (_chave > 0)
			estado = true;
		else
			estado = false;

		item = menu.getItem(2);
		item.setEnabled(estado);
		
		return true;
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.miteOP3Gravar:
			// The date is checked first, and only a valid dd/MM/yyyy date goes on to Validado.
			// Each failure shows its own dialog with a single OK button.
			if (RepositorioFuncoes.DataValida(editData.getText().toString(), "dd/MM/yyyy")) {
				// Validado fills iVaca and iTouro, and Gravar runs the same validation again
				// before writing.
				if (Validado())
					Gravar();
				else {
			        final Dialog d = new Dialog(CoberturaInclusaoExclusao.this);
			        d.setContentView(R.layout.dialog_ok);
			        d.setTitle("Aviso");
			        TextView labe = (TextView) d.findViewById(R.id.labeDOK_Aviso);
			        labe.setText(sNaoValidado);
			        Button btun = (Button) d.findViewById(R.id.btunDOK_OK);
			        btun.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							d.dismiss();
						}
					});
			        d.show();	
				}
				
			} else {
		        final Dialog d = new Dialog(CoberturaInclusaoExclusao.this);
		        d.setContentView(R.layout.dialog_ok);
		        d.setTitle("Aviso");
		        TextView labe = (TextView) d.findViewById(R.id.labeDOK_Aviso);
		        labe.setText(getResources().getText(R.string.strDataInvalida));
		        Button btun = (Button) d.findViewById(R.id.btunDOK_OK);
		        btun.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						d.dismiss();
					}
				});
		        d.show();					
			}
				
			return true;
		case R.id.miteOP3Cancelar:
			Cancelar();
			return true;
		case R.id.miteOP3Excluir:
			Excluir();
			return true;
		default:
			return super.onMenuItemSelected(featureId, item);				
		}
	}
	
	/**
	 * Asks for confirmation, then deletes the record keyed by _chave using a new connection. On
	 * success the dialog and the screen close. On failure an error toast shows and the dialog
	 * stays open.
	 */
	private void Excluir() {
		final Dialog d = new Dialog(CoberturaInclusaoExclusao.this);
		d.setContentView(R.layout.dialogo_sim_nao);
		d.setTitle(getResources().getText(R.string.strConfirmacao));
		TextView labeSN_Aviso = (TextView) d.findViewById(R.id.labeSN_Aviso);
		labeSN_Aviso.setText(getResources().getText(R.string.strConfirmaExcluir));
		Button btunSimExcluir = (Button) d.findViewById(R.id.btunSN_OP_Sim);
		btunSimExcluir.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				MeuDBHandler conexao = new MeuDBHandler(getBaseContext(), null, null, 1);
				CoberturasSQL coberturasSQL = new CoberturasSQL();
				if (coberturasSQL.excluirCobertura(conexao, _chave) > 0) {
					Toast.makeText(getBaseContext(), 
							getResources().getText(R.string.strExcluidoComSucesso),
							Toast.LENGTH_SHORT).show();						
					d.dismiss();
					finish();
				} else {
					Toast.makeText(getBaseContext(), 
							getResources().getText(R.string.strErroAoExcluir),
							Toast.LENGTH_SHORT).show();						
				}
			}
		});
		Button btunNaoExcluir = (Button) d.findViewById(R.id.butnSN_OP_Nao);
		btunNaoExcluir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		d.show();
	}
	
	/**
	 * Confirms leaving without saving. Yes closes the dialog and finishes the activity, while no
	 * only closes the dialog.
	 */
	private void Cancelar() {
		final Dialog d = new Dialog(CoberturaInclusaoExclusao.this);
		d.setContentView(R.layout.dialogo_sim_nao);
		d.setTitle(getResources().getText(R.string.strConfirmacao));
		TextView labeSN_Aviso = (TextView) d.findViewById(R.id.labeSN_Aviso);
		labeSN_Aviso.setText(getResources().getText(R.string.strConfirmaCancelar));
		Button btunSimCancelar = (Button) d.findViewById(R.id.btunSN_OP_Sim);
		btunSimCancelar.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				d.dismiss();
				finish();
			}
		});
		Button btunNaoCancelar = (Button) d.findViewById(R.id.butnSN_OP_Nao);
		btunNaoCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		d.show();
	}

	/**
	 * Writes only when Validado passes again, and that call also refreshes iVaca and iTouro from
	 * the current field text.
	 */
	private void Gravar() {
		if (Validado()) {			
			MeuDBHandler conexao = new MeuDBHandler(getBaseContext(), null, null, 1);
			
			// Adicionar os valores nos campos
			Cobertura cob = new Cobertura();
			
			cob.set_data_reg_cobertura(editData.getText().toString());
			cob.set_fg_vaca(iVaca);
			cob.set_fg_touro(iTouro);
			// The type is the first three letters of the checked button's label, upper-cased in
			// the pt-BR locale. A label such as Cobertura gives COB, the code the consult branch
			// of onCreate checks for.
			int id = gboxTipo.getCheckedRadioButtonId();
			RadioButton rb = (RadioButton) findViewById(id);
			String s = rb.getText().toString().substring(0, 3);
			cob.set_cobertura_tipo(s.toUpperCase(new Locale("pt","br")));
			
			CoberturasSQL coberturasSQL = new CoberturasSQL();
			// A result above zero counts as success, is appended to the success message, and
			// closes the screen. Otherwise the form stays open with an error toast.
			int r = coberturasSQL.incluir_cobertura(conexao, cob);
			
			if (r > 0) {
				Toast.makeText(getBaseContext(), 
						getResources().getText(R.string.strCoberturaSalvaComSucesso).toString()+r,
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(getBaseContext(), 
						getResources().getText(R.string.strErroGravarRegistro),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Returns true when the cow code matches a female animal and the bull code is either empty or
	 * matches a male animal.
	 */
	private boolean Validado() {
		boolean ret = true;
		
		// The message restarts from the strNaoConsta text on each call and gains one line for each
		// failing field.
		sNaoValidado = getResources().getString(R.string.strNaoConsta);
		
		MeuDBHandler conexao = null;
		AnimalSQL animalSQL = null;
		
		if (editVaca.getText().toString().equals("")) {
			ret = false;
			sNaoValidado = sNaoValidado + "\n" + getResources().getString(R.string.strVaca);
		}
		else {
			conexao = new MeuDBHandler(getBaseContext(), null, null, 1);
			animalSQL = new AnimalSQL();
			// A return of 0 from buscarIDAnimal is treated as no matching animal.
			iVaca = animalSQL.buscarIDAnimal(conexao, 
					null, 
					editVaca.getText().toString(), 
					"F");
			if (iVaca == 0) {
				ret = false;
				sNaoValidado = sNaoValidado + "\n" + getResources().getString(R.string.strVaca);
			}
		}
		
		// The bull is checked only after the cow passes, which reuses the connection opened for
		// it. An empty bull field sets iTouro to 0.
		if (ret) {
			// validar o touro
			iTouro = 0;
			// The emptiness test uses the trimmed text, so a field holding only spaces counts as
			// no bull and leaves iTouro at 0.
			String sTouro = editTouro.getText().toString().trim();
			if (sTouro.length() > 0) {				
				iTouro = animalSQL.buscarIDAnimal(conexao, 
						null, 
						editTouro.getText().toString(), 
						"M");
				if (iTouro == 0) {
					ret = false;
					sNaoValidado = sNaoValidado + "\n" + getResources().getString(R.string.strTouro);
				}
			}
		}
		
		return ret;
	}

}
