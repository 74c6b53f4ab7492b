/*
 * Edits one animal record through a form backed by the SQLite handler. onCreate reads two flags
 * from the "terminal_acores" preferences, binds the views, and then either loads an existing
 * record when the "p_id" extra is positive or prefills a new one from extras and, if enabled, from
 * the last saved record. The field _chave is the shared switch: zero means a new record, and a
 * positive value is the row id used by Buscar, Gravar, Excluir and the menu. Saving runs the date
 * check, then Validado, then Gravar. With validation on, lookup fields open
 * CadastroAuxiliarResultado, and onActivityResult copies the chosen code back by table number.
 */
package br.com.ralveria.acrmc.animal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralveria.acrmc.R;
import br.com.ralveria.acrmc.bd.MeuDBHandler;
import br.com.ralveria.acrmc.bd.sql.AnimalSQL;
import br.com.ralveria.acrmc.bd.sql.CadastroAuxiliarSQL;
import br.com.ralveria.acrmc.cadastroauxiliar.CadastroAuxiliarResultado;
import br.com.ralveria.acrmc.entidades.Animal;
import br.com.ralveria.funcoes.RepositorioFuncoes;

public class AnimalInclusaoEdicaoExclusao extends Activity {

	/**
	 * Request code used both when starting the lookup list and when filtering results in
	 * onActivityResult, so the two must stay equal.
	 */
	private static final int mRequestCode = 1;

	/**
	 * When true, lookup fields open the auxiliary list on click and Validado checks each code
	 * against its auxiliary table; when false, the fields are free text and Validado always
	 * passes.
	 */
	boolean bValidar;
	/**
	 * When true, a successful save stores the form in the "ultimo_cadastro" preferences, and each
	 * new record is prefilled from them.
	 */
	boolean bUltimoCadastro;
	
	EditText editFazend, editCatego, editLocal, editLote, editRegime;

	RadioGroup gboxSexo, gboxStatus;

	EditText editTAG, editBrinco, editDataNa;

	EditText editRaca, editAparte;

	/**
	 * Zero for a new record; otherwise the id taken from the "p_id" extra, which selects the row
	 * to load, update or delete.
	 */
	private int _chave = 0;

	/**
	 * Message built by Validado and shown by the save menu handler, so it is only meaningful right
	 * after Validado has run.
	 */
	String sNaoValidado = "";

	private void Buscar() {
		// Abre ou cria o banco de dados
		MeuDBHandler dbHandler = new MeuDBHandler(getBaseContext(), null, null, 1);
		// Classe da tabela no banco de dados
		AnimalSQL tabanimal = new AnimalSQL();

		// Loads the row for _chave; a null result leaves every field as it was and only shows a
		// toast.
		Animal curAnimal = tabanimal.buscarAnimal(dbHandler, _chave);

		if (curAnimal != null) {
			editFazend.setText(curAnimal.get_fazenda());
			editTAG.setText(curAnimal.get_tag());
			editBrinco.setText(curAnimal.get_brinco());
			editDataNa.setText(curAnimal.get_data_nasc());
			
			// Sex codes "M", "F" and "C" select the matching radio button, and any other code
			// leaves the group unchanged.
			String sSexo = curAnimal.get_sexo().trim();

			if (sSexo.equals("M")) {
				RadioButton rbutIA_S_Macho = (RadioButton) findViewById(R.id.rbutIA_S_Macho);
				gboxSexo.check(rbutIA_S_Macho.getId());
			}
			if (sSexo.equals("F")) {
				RadioButton rbutIA_S_Femea = (RadioButton) findViewById(R.id.rbutIA_S_Femea);
				gboxSexo.check(rbutIA_S_Femea.getId());
			} else
			if (sSexo.equals("C")) {
				RadioButton rbutIA_S_Castrado = (RadioButton) findViewById(R.id.rbutIA_S_Castrado);
				gboxSexo.check(rbutIA_S_Castrado.getId());
			}

			// Status is stored as label text, so it is matched against the string resources; a
			// value that matches none leaves the status group unchanged.
			String sStatus = curAnimal.get_status();
			if (sStatus != null) {
				if (sStatus.equals(getResources().getString(R.string.strNenhum))) {
					RadioButton rbutStatusNenhum = (RadioButton) findViewById(R.id.rbutStatusNenhum);
					gboxStatus.check(rbutStatusNenhum.getId());
				}
				if (sStatus.equals(getResources().getString(R.string.strStatusANC))) {
					RadioButton rbutStatusANC = (RadioButton) findViewById(R.id.rbutStatusANC);
					gboxStatus.check(rbutStatusANC.getId());
				}
				if (sStatus.equals(getResources().getString(R.string.strStatusRGD))) {
					RadioButton rbutStatusRGD = (RadioButton) findViewById(R.id.rbutStatusRGD);
					gboxStatus.check(rbutStatusRGD.getId());
				}
				if (sStatus.equals(getResources().getString(R.string.strStatusRGN))) {
					RadioButton rbutStatusRGN = (RadioButton) findViewById(R.id.rbutStatusRGN);
					gboxStatus.check(rbutStatusRGN.getId());
				}
			}
			
			editLote.setText(curAnimal.get_lote());
			editLocal.setText(curAnimal.get_local());
			editCatego.setText(curAnimal.get_categoria());
			editRaca.setText(curAnimal.get_raca());
			editAparte.setText(curAnimal.get_motivo_aparte());
			editRegime.setText(curAnimal.get_regime());
		} else
		{
			Toast toast = Toast.makeText(getBaseContext(), getResources().getText(R.string.strAnimalNaoLocalizado), Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	private void Cancelar() {
		final Dialog dialogB = new Dialog(this);
		dialogB.setContentView(R.layout.dialogo_sim_nao);
		dialogB.setTitle(getResources().getText(R.string.strConfirmacao));

		TextView labeSN_Aviso = (TextView) dialogB.findViewById(R.id.labeSN_Aviso);
		labeSN_Aviso.setText(getResources().getText(R.string.strConfirmaCancelar));

		Button btunSN_OP_Sim = (Button) dialogB.findViewById(R.id.btunSN_OP_Sim);
		btunSN_OP_Sim.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogB.dismiss();
				finish();
			}
		});

		Button butnSN_OP_Nao = (Button) dialogB.findViewById(R.id.butnSN_OP_Nao);
		butnSN_OP_Nao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogB.dismiss();
			}
		});

		dialogB.show();
	}

	/**
	 * Maps the clicked field to its auxiliary table number (1 to 6 and 8, the same numbers
	 * Validado checks) and to a list title. It then opens the list for a result. A view that
	 * matches no field would send table 0 with an empty title.
	 */
	private void ClicouEdit(View view) {
		// Abre a lista do cadastro auxiliar correspondente ao campo clicado
		String slabeSTitulo = "";
		int iTabela = 0;

		if (view == editFazend) {
			slabeSTitulo = getResources().getString(R.string.strFazendas);
			iTabela = 1;
		}
		if (view == editCatego) {
			iTabela = 2;
			slabeSTitulo = getResources().getString(R.string.strCategorias);
		}
		if (view == editLocal) {
			iTabela = 3;
			slabeSTitulo = getResources().getString(R.string.strLocais);
		}
		if (view == editLote) {
			iTabela = 4;
			slabeSTitulo = getResources().getString(R.string.strLotes);
		}
		if (view == editAparte) {
			iTabela = 5;
			slabeSTitulo = getResources().getString(R.string.strMotivosApartacao);
		}
		if (view == editRaca) {
			iTabela = 6;
			slabeSTitulo = getResources().getString(R.string.strRacas);
		}
		if (view == editRegime) {
			iTabela = 8;
			slabeSTitulo = getResources().getString(R.string.strRegimeAlimentar);
		}

		Intent cadastrosauxiliaresactiviy = new Intent(getBaseContext(), CadastroAuxiliarResultado.class);
		cadastrosauxiliaresactiviy.putExtra("ptabela", iTabela);
		cadastrosauxiliaresactiviy.putExtra("ptitulo", slabeSTitulo);
		// Asks the list to return a choice instead of only browsing, which is what lets
		// onActivityResult fill the field.
		cadastrosauxiliaresactiviy.putExtra("com_result", true);
		startActivityForResult(cadastrosauxiliaresactiviy, mRequestCode);
	}
	
	private void Excluir() {
		final Dialog dialogA = new Dialog(this);
		dialogA.setContentView(R.layout.dialogo_sim_nao);
		dialogA.setTitle(getResources().getText(R.string.strConfirmacao));

		TextView labeSN_Aviso = (TextView) dialogA.findViewById(R.id.labeSN_Aviso);
		labeSN_Aviso.setText(getResources().getText(R.string.strConfirmaExcluir));

		Button btunSN_OP_Sim = (Button) dialogA.findViewById(R.id.btunSN_OP_Sim);
		btunSN_OP_Sim.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Abre ou cria o banco de dados
				MeuDBHandler dbHandler = new MeuDBHandler(getBaseContext(), null, null, 1);
				// Classe da tabela no banco de dados
				AnimalSQL tabanimal = new AnimalSQL();

				// Deletes by _chave. A count above zero is success and closes both the dialog and
				// the screen. On failure the dialog stays open, so the user can retry or press the
				// no button.
				int iRetorno = tabanimal.excluirAnimal(dbHandler, _chave);
				if (iRetorno > 0) {
					Toast toast = Toast.makeText(getBaseContext(), getResources().getText(R.string.strExcluidoComSucesso), Toast.LENGTH_SHORT);
					toast.show();
					dialogA.dismiss();
					finish();
				} else {
					Toast toast = Toast.makeText(getBaseContext(), getResources().getText(R.string.strErroAoExcluir), Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});

		Button butnSN_OP_Nao = (Button) dialogA.findViewById(R.id.butnSN_OP_Nao);
		butnSN_OP_Nao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogA.dismiss();
			}
		});

		dialogA.show();
	}

	/**
	 * Restores the defaults saved by setUltimoCadastro. It covers birth date, sex, status and the
	 * six lookup fields, but not farm, tag or brinco, so the values onCreate set for those
	 * survive. Missing keys give empty text, sex "M" and the "none" status.
	 */
	private void getUltimoCadastro() {
		// pega preference de ultimocadastro
		SharedPreferences sp = getSharedPreferences("ultimo_cadastro", Context.MODE_PRIVATE);
 		String sUCDataNasc = sp.getString("data_nasc", "");
		editDataNa.setText(sUCDataNasc.toString());

		// Definir dados sexo
 		String sUSexo =  sp.getString("sexo", "M");
 		if (sUSexo.equals("M")) {
			RadioButton rbutIA_S_Macho = (RadioButton) findViewById(R.id.rbutIA_S_Macho);
			gboxSexo.check(rbutIA_S_Macho.getId());
		}
		if (sUSexo.equals("F")) {
			RadioButton rbutIA_S_Femea = (RadioButton) findViewById(R.id.rbutIA_S_Femea);
			gboxSexo.check(rbutIA_S_Femea.getId());
		} else
		if (sUSexo.equals("C")) {
			RadioButton rbutIA_S_Castrado = (RadioButton) findViewById(R.id.rbutIA_S_Castrado);
			gboxSexo.check(rbutIA_S_Castrado.getId());
		}
 
		// The default is the localized "none" label, so a first run with no stored status selects
		// the none button.
		String sUCStatus = sp.getString("status", getResources().getString(R.string.strNenhum).toString());
		if (sUCStatus.equals(getResources().getString(R.string.strNenhum))) {
			RadioButton rbutStatusNenhum = (RadioButton) findViewById(R.id.rbutStatusNenhum);
			gboxStatus.check(rbutStatusNenhum.getId());
		}
		if (sUCStatus.equals(getResources().getString(R.string.strStatusANC))) {
			RadioButton rbutStatusANC = (RadioButton) findViewById(R.id.rbutStatusANC);
			gboxStatus.check(rbutStatusANC.getId());
		}
		if (sUCStatus.equals(getResources().getString(R.string.strStatusRGD))) {
			RadioButton rbutStatusRGD = (RadioButton) findViewById(R.id.rbutStatusRGD);
			gboxStatus.check(rbutStatusRGD.getId());
		}
		if (sUCStatus.equals(getResources().getString(R.string.strStatusRGN))) {
			RadioButton rbutStatusRGN = (RadioButton) findViewById(R.id.rbutStatusRGN);
			gboxStatus.check(rbutStatusRGN.getId());
		}
			
		String sUCLote = sp.getString("lote", "");
		editLote.setText(sUCLote.toString());

		String sUCLocal = sp.getString("local", "");
		editLocal.setText(sUCLocal.toString());

		String sUCCategoria = sp.getString("categoria", "");
		editCatego.setText(sUCCategoria.toString());

		String sUCRaca = sp.getString("raca", "");
		editRaca.setText(sUCRaca.toString());

		String sUCMotivoAparte = sp.getString("motivo_aparte", "");
		editAparte.setText(sUCMotivoAparte.toString());

		String sUCRegimeAlimentar = sp.getString("regime", "");
		editRegime.setText(sUCRegimeAlimentar.toString());
	}
	
	private void Gravar() {
		// Abre ou cria o banco de dados
		MeuDBHandler dbHandler = new MeuDBHandler(getBaseContext(), null, null, 1);
		// Alimenta variaveis das classes
		Animal curAnimal = new Animal();

		curAnimal.set_fazenda(editFazend.getText().toString());
		curAnimal.set_tag(editTAG.getText().toString());
		curAnimal.set_brinco(editBrinco.getText().toString());
		curAnimal.set_data_nasc(editDataNa.getText().toString());

		RadioButton rbSexo = (RadioButton) findViewById(gboxSexo.getCheckedRadioButtonId());
		// Sex is saved as the first character of the checked button's label. Buscar and
		// getUltimoCadastro can only reselect it when the labels begin with "M", "F" or "C".
		String sSexo = rbSexo.getText().toString().substring(0, 1);
 
		curAnimal.set_sexo(sSexo);
		RadioButton rbStatus = (RadioButton) findViewById(gboxStatus.getCheckedRadioButtonId());
		// Status is saved as the full label text of the checked button, which is what Buscar
		// compares against the string resources.
		String sStatus = rbStatus.getText().toString();
		curAnimal.set_status(sStatus.toString());
		
		curAnimal.set_categoria(editCatego.getText().toString());
		curAnimal.set_lote(editLote.getText().toString());
		curAnimal.set_raca(editRaca.getText().toString());
		curAnimal.set_local(editLocal.getText().toString());
		curAnimal.set_motivo_aparte(editAparte.getText().toString());
		curAnimal.set_regime(editRegime.getText().toString());

		// Objetivo da tabela no SQLite
		AnimalSQL tabanimal = new AnimalSQL();
		// Only an existing record gets an id, so incluir_ou_editarAnimal receives an id only in
		// edit mode.
		if (_chave > 0)	curAnimal.set_id(_chave);

		int iRetorno = tabanimal.incluir_ou_editarAnimal(dbHandler, curAnimal);
		// A positive return counts as success, and the value is appended to the success toast. Any
		// other value shows one dialog listing every possible cause, because the return value does
		// not say which cause occurred.
		if (iRetorno > 0) {
			Toast toast = Toast.makeText(getBaseContext(), getResources().getText(R.string.strAnimalSalvoSucesso).toString() + iRetorno, Toast.LENGTH_SHORT);
			toast.show();
			// The last record is saved only after a successful write and before finish, so a
			// failed save never changes the prefill defaults.
			if (bUltimoCadastro) {
				setUltimoCadastro();
			}
			finish();
		}else {
			String sAviso = getResources().getString(R.string.strAnimalNaoSalvoPM) + "\n";

			sAviso = sAviso + "\n" + getResources().getString(R.string.strCampoEmBranco) +
					getResources().getString(R.string.strManejoBrinco);

			sAviso = sAviso + "\n" + getResources().getString(R.string.strJaConsta) +
					getResources().getString(R.string.strManejoBrinco);

			sAviso = sAviso + "\n" + getResources().getString(R.string.strJaConsta) +
					getResources().getString(R.string.strIdentificacaoEletronica);

			final Dialog dialogE = new Dialog(this);
			dialogE.setContentView(R.layout.dialog_ok);
			dialogE.setTitle(getResources().getText(R.string.strAviso));

			TextView labeDOK_Aviso = (TextView) dialogE.findViewById(R.id.labeDOK_Aviso);
			labeDOK_Aviso.setText(sAviso);

			Button btunDOK_OK = (Button) dialogE.findViewById(R.id.btunDOK_OK);
			btunDOK_OK.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogE.dismiss();
				}
			});
			dialogE.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == mRequestCode) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// The table number echoed back by the list decides which field receives
					// "retorno". A missing "ptabela" reads as 0 and updates no field.
					if (bundle.getInt("ptabela") == 1)
						editFazend.setText(bundle.getString("retorno"));
					if (bundle.getInt("ptabela") == 2)
						editCatego.setText(bundle.getString("retorno"));
					if (bundle.getInt("ptabela") == 3)
						editLocal.setText(bundle.getString("retorno"));
					if (bundle.getInt("ptabela") == 4)
						editLote.setText(bundle.getString("retorno"));
					if (bundle.getInt("ptabela") == 5)
						editAparte.setText(bundle.getString("retorno"));
					if (bundle.getInt("ptabela") == 6)
						editRaca.setText(bundle.getString("retorno"));
					if (bundle.getInt("ptabela") == 8)
						editRegime.setText(bundle.getString("retorno"));
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.animal_inclusao_edicao_exclusao);

		SharedPreferences sp = getSharedPreferences("terminal_acores", Context.MODE_PRIVATE);
		// Validation defaults to on and last-record prefill defaults to off when the preferences
		// were never written.
		bValidar = sp.getBoolean("validar", true);
		bUltimoCadastro = sp.getBoolean("ultimo_cadastro", false);

		editFazend = (EditText) findViewById(R.id.editIA_Fazenda);
		editTAG = (EditText) findViewById(R.id.editIA_TAG);
		editBrinco = (EditText) findViewById(R.id.editIA_Brinco);
		editDataNa = (EditText) findViewById(R.id.editA_DataNasc);
		gboxSexo = (RadioGroup) findViewById(R.id.gboxIA_Sexo);
		gboxStatus = (RadioGroup) findViewById(R.id.gboxStatus);
		
		editCatego = (EditText) findViewById(R.id.editA_Categoria);
		editLote = (EditText) findViewById(R.id.editA_Lote);
		editRaca = (EditText) findViewById(R.id.editA_Raca);
		editLocal = (EditText) findViewById(R.id.editA_Local);
		editAparte = (EditText) findViewById(R.id.editA_Aparte);
		editRegime = (EditText) findViewById(R.id.editA_Regime);

		Bundle extras = getIntent().getExtras();
		if (extras.getString("ptitulo") != null)
			((TextView) findViewById(R.id.labeCME_Titulo))
					.setText(extras.getString("ptitulo").toString());

		// getLong returns 0 when "p_id" is absent, so a missing id opens the form in new-record
		// mode.
		if (extras.getLong("p_id") > 0) {
			_chave = (int) extras.getLong("p_id");
			Buscar();
		} else {
			// In new-record mode the caller must pass "pfaz", since its value is dereferenced
			// directly.
			String sFazenda = extras.getString("pfaz").toString();
			editFazend.setText(sFazenda);
			
			// A tag takes precedence over a brinco. In "tag" mode, which requires "id_modo" to be
			// present, the brinco is generated by RepositorioFuncoes instead of being left empty.
			if (extras.getBoolean("psender_po") == true) {
				if (extras.getString("ptag") != null) {
					editTAG.setText(extras.getString("ptag"));
					if (extras.getString("id_modo").equals("tag")) {
						editBrinco.setText(RepositorioFuncoes.retornaBrincoDiaHora());
					}
				} else {
					if (extras.getString("pbrinco") != null) {
						editBrinco.setText(extras.getString("pbrinco"));
					}
				}
			}

			// Runs after the farm, tag and brinco are filled; it only writes the other fields, so
			// those three stay as set above.
			if (bUltimoCadastro) {
				getUltimoCadastro();
			}
		}
		
		// Click listeners are attached only with validation on, matching Validado, which checks
		// codes only in that case.
		if (bValidar) {
			editFazend.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ClicouEdit(v);
				}
			});
			
			editCatego.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ClicouEdit(v);
				}
			});
	
			editLocal.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ClicouEdit(v);
				}
			});
	
			editLote.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ClicouEdit(v);
				}
			});
	
			editAparte.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ClicouEdit(v);
				}
			});
	
			editRaca.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ClicouEdit(v);
				}
			});
			
			editRegime.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ClicouEdit(v);
				}
			});
		}
		
		editDataNa.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					// A trailing '.' is replaced by '/'; for example, typing "12." becomes "12/".
					// setText fires this watcher again, but the last character is then '/', so it
					// does not loop. setSelection puts the cursor back at the end.
					if (s.toString().charAt(s.length() - 1) == '.') {
						CharSequence sData = s.toString().substring(0, s.length() - 1) + "/";
						editDataNa.setText(sData.toString());
						editDataNa.setSelection(editDataNa.getText().length());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Cria menu com Gravar, Cancelar & Excluir
		getMenuInflater().inflate(R.menu.gravar_cancelar_excluir, menu);

		// Relies on _chave having been set in onCreate. Delete is enabled only when editing an
		// existing record.
		boolean bEdicao = (_chave > 0);

		// Assumes the delete entry is the third item in the gravar_cancelar_excluir menu resource.
		MenuItem mniteOP3Excluir = menu.getItem(2);
		mniteOP3Excluir.setEnabled(bEdicao);

		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.miteOP3Gravar:
			// The birth date must parse as dd/MM/yyyy before validation runs, so the date error
			// always takes priority over lookup errors.
			if (RepositorioFuncoes.DataValida(editDataNa.getText().toString(), "dd/MM/yyyy")) {
				// Validado must run before sNaoValidado is read, because it rebuilds that message
				// on each call.
				if (Validado()) {
					Gravar();
				} else {
					final Dialog dialogA = new Dialog(this);
					dialogA.setContentView(R.layout.dialog_ok);
					dialogA.setTitle("Aviso");

					TextView labeDOK_Aviso = (TextView) dialogA.findViewById(R.id.labeDOK_Aviso);
					labeDOK_Aviso.setText(sNaoValidado);

					Button btunDOK_OK = (Button) dialogA.findViewById(R.id.btunDOK_OK);
					btunDOK_OK.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogA.dismiss();
						}
					});
					dialogA.show();
				}
			} else {
				final Dialog dialogA = new Dialog(this);
				dialogA.setContentView(R.layout.dialog_ok);
				dialogA.setTitle("Aviso");

				TextView labeDOK_Aviso = (TextView) dialogA.findViewById(R.id.labeDOK_Aviso);
				labeDOK_Aviso.setText(getResources().getText(R.string.strDataNascimentoInvalida));

				Button btunDOK_OK = (Button) dialogA.findViewById(R.id.btunDOK_OK);
				btunDOK_OK.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogA.dismiss();
					}
				});
				dialogA.show();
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
	 * Writes the same keys that getUltimoCadastro reads. Sex and status are reduced exactly as in
	 * Gravar, so the restored values match. commit writes synchronously, before Gravar calls
	 * finish.
	 */
	private void setUltimoCadastro() {
		// Guarda os dados deste cadastro nas preferências
		SharedPreferences settings = getSharedPreferences("ultimo_cadastro", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("data_nasc", editDataNa.getText().toString());

		RadioButton rbSexo = (RadioButton) findViewById(gboxSexo.getCheckedRadioButtonId());
		String sSexo = rbSexo.getText().toString().substring(0, 1);
		editor.putString("sexo", sSexo);
		RadioButton rbStatus = (RadioButton) findViewById(gboxStatus.getCheckedRadioButtonId());
		String sStatus = rbStatus.getText().toString();
		editor.putString("status", sStatus.toString());

		editor.putString("lote", editLote.getText().toString())
				.putString("local", editLocal.getText().toString())
				.putString("categoria", editCatego.getText().toString())
				.putString("raca", editRaca.getText().toString())
				.putString("motivo_aparte", editAparte.getText().toString())
				.putString("regime", editRegime.getText().toString());

		editor.commit();
	}
	
	/**
	 * Checks every lookup field rather than stopping at the first failure. Each missing code
	 * appends its field name on a new line. For example, a bad farm and breed give the header plus
	 * two lines and a false result. With validation off it returns true and leaves sNaoValidado
	 * untouched.
	 */
	private boolean Validado() {

		boolean bRetorno = true;

		if (bValidar) {
			sNaoValidado = getResources().getString(R.string.strCamposInvalidos);

			// Abre ou cria o banco de dados
			MeuDBHandler dbHandler = new MeuDBHandler(getBaseContext(), null, null, 1);
			// Objetivo da tabela no SQLite
			CadastroAuxiliarSQL tabcadastroauxiliar = new CadastroAuxiliarSQL();

			if (!tabcadastroauxiliar.isCodigoExiste(dbHandler, 1,
					editFazend.getText().toString())) {
				sNaoValidado = sNaoValidado + "\n"
						+ getResources().getString(R.string.strFazenda);
				bRetorno = false;
			}
			if (!tabcadastroauxiliar.isCodigoExiste(dbHandler, 2,
					editCatego.getText().toString())) {
				sNaoValidado = sNaoValidado + "\n"
						+ getResources().getString(R.string.strCategoria);
				bRetorno = false;
			}
			if (!tabcadastroauxiliar.isCodigoExiste(dbHandler, 3,
					editLocal.getText().toString())) {
				sNaoValidado = sNaoValidado + "\n"
						+ getResources().getString(R.string.strLocal);
				bRetorno = false;
			}
			if (!tabcadastroauxiliar.isCodigoExiste(dbHandler, 4,
					editLote.getText().toString())) {
				sNaoValidado = sNaoValidado + "\n"
						+ getResources().getString(R.string.strLote);
				bRetorno = false;
			}
			if (!tabcadastroauxiliar.isCodigoExiste(dbHandler, 5,
					editAparte.getText().toString())) {
				sNaoValidado = sNaoValidado + "\n"
						+ getResources().getString(R.string.strMotivoAparte);
				bRetorno = false;
			}
			if (!tabcadastroauxiliar.isCodigoExiste(dbHandler, 6,
					editRaca.getText().toString())) {
				sNaoValidado = sNaoValidado + "\n"
						+ getResources().getString(R.string.strRaca);
				bRetorno = false;
			}
			if (!tabcadastroauxiliar.isCodigoExiste(dbHandler, 8,
					editRegime.getText().toString())) {
				sNaoValidado = sNaoValidado + "\n"
						+ getResources().getString(R.string.strRegimeAlimentar);
				bRetorno = false;
			}
		}
		return bRetorno;
	}
}
