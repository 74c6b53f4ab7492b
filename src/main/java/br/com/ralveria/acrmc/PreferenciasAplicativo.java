package br.com.ralveria.acrmc;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralveria.acrmc.bd.MeuDBHandler;
import br.com.ralveria.acrmc.bd.sql.AnimalSQL;
import br.com.ralveria.funcoes.RepositorioFuncoes;
import br.com.ralveria.funcoes.ble_uart.DeviceListaBLE;
import br.com.ralveria.funcoes.bluetooth.DevicesListaPareados;

/**
 * Settings screen: loads every preference from "terminal_acores" into the widgets, and writes them
 * back only from Gravar() after every field passes validation.
 */
public class PreferenciasAplicativo extends Activity {

	private EditText editEmail;

	private EditText editMAC_ACR;
	private EditText editMAC_Leitor;
	private EditText editMAC_BLE;

	private EditText editDosagem;

	private EditText editMAC_BLE2;

	private EditText editPesoAbate;
	private EditText editRendimentoCarcaca;
	private EditText editValorArroba;
	private EditText editValorPesoVivo;

	private Button butnExcluirAnimais;

	private RadioGroup gboxInputID; // Permitir setar como será feita a leitura

	private RadioGroup gboxValorBase; // Salvar preferencia do
										// Valor Base

	private CheckBox ckboValidar; // Salvar preferencia do Validar
	private CheckBox ckboUltimoCadastro; // Salvar preferencia do Ultimo
											// Cadastro
	private CheckBox ckboExibirGPD; // Salvar preferencia do Exibir GPD
	// sessao de pesagens e regras de exclusao
	private CheckBox ckboSessaoPesagem;
	private CheckBox ckboSessaoPRegraExclusao;

	private CheckBox ckboCopiaAoIniciar;

	private TextView labePAR_MAC_Leitor;
	private TextView labePAR_MAC_ACR;
	private TextView labePAR_MAC_BLE;
	private TextView labePAR_MAC_BLE2;

	private RadioGroup gboxModeloBalanca;

	private RadioButton rbutPAR_Brinco;
	private RadioButton rbutPAR_Tag;
	private RadioButton rbutPAR_ExclusivoTag;

	private Context context = this;

	/**
	 * The widgets are filled from stored values before the listeners are attached, so the initial
	 * check() on gboxModeloBalanca does not fire setOpcoes(); it is called once explicitly at the
	 * end instead.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferencias_aplicativo);

		labePAR_MAC_ACR = (TextView) findViewById(R.id.labePAR_MAC_ACR);
		labePAR_MAC_Leitor = (TextView) findViewById(R.id.labePAR_MAC_Leitor);
		labePAR_MAC_BLE = (TextView) findViewById(R.id.labePAR_MAC_BLE);
		labePAR_MAC_BLE2 = (TextView) findViewById(R.id.labePAR_MAC_BLE2);

		rbutPAR_Brinco = (RadioButton) findViewById(R.id.rbutPAR_Brinco);
		rbutPAR_Tag = (RadioButton) findViewById(R.id.rbutPAR_Tag);
		rbutPAR_ExclusivoTag = (RadioButton) findViewById(R.id.rbutPAR_ExclusivoTag);

		// Configurar cabecalho
		((TextView) findViewById(R.id.labeCME_Titulo)).setText(getString(R.string.strParamsAplicativo));

		// Recover SharedPreferences - valor salvo nas proximos passos
		final SharedPreferences sp = getSharedPreferences("terminal_acores", MODE_PRIVATE);

		// Ler email
		String email = sp.getString("email", "email@exemplo.com.br");

		editEmail = (EditText) findViewById(R.id.editPAR_email);
		editEmail.setText(email);

		// Ler MAC Indicador ACR
		String macIndicador = sp.getString("mac_indicador", "");

		editMAC_ACR = (EditText) findViewById(R.id.editPAR_MAC_ACR);
		editMAC_ACR.setText(macIndicador);

		// Ler MAC Indicador Nina
		String macIndicadorBLE = sp.getString("mac_indicador_ble", "");

		editMAC_BLE = (EditText) findViewById(R.id.editPAR_MAC_BLE);
		editMAC_BLE.setText(macIndicadorBLE);

		// Ler MAC Indicador 2
		String macIndicadorBLE2 = sp.getString("mac_indicador_ble2", "");

		editMAC_BLE2 = (EditText) findViewById(R.id.editPAR_MAC_BLE2);
		editMAC_BLE2.setText(macIndicadorBLE2);
		
		// Ler MAC Leitor
		String macLeitor = sp.getString("mac_leitor", "");

		editMAC_Leitor = (EditText) findViewById(R.id.editPAR_MAC_Leitor);
		editMAC_Leitor.setText(macLeitor);

		// ler dosagem do vermifugo
		Float dosagemVermifugo = sp.getFloat("dosagem_vermifugo", 0);

		editDosagem = (EditText) findViewById(R.id.editPAR_Dosagem);
		editDosagem.setText(dosagemVermifugo.toString());

		// Permitir setar como será feita a leitura
		// Ler modo que indicar ID
		String InputIndicarID = sp.getString("input_busca_id", "brinco");

		gboxInputID = (RadioGroup) findViewById(R.id.gboxPAR_Input);
		// Any stored value other than "tag_brinco", "tag" or "none" falls back to the Brinco
		// button.
		RadioButton rbutIndicarID = (RadioButton) findViewById(R.id.rbutPAR_Brinco);

		if (InputIndicarID.equals("tag_brinco"))
			rbutIndicarID = (RadioButton) findViewById(R.id.rbutPAR_Tag);
		else if (InputIndicarID.equals("tag"))
			rbutIndicarID = (RadioButton) findViewById(R.id.rbutPAR_ExclusivoTag);
		else if (InputIndicarID.equals("none"))
			rbutIndicarID = (RadioButton) findViewById(R.id.rbutPAR_SemID);

		// The stored string maps to a button id here, but Gravar() maps back by child index 0..3,
		// so the child order in gboxPAR_Input must stay Brinco, Tag, ExclusivoTag, SemID.
		gboxInputID.check(rbutIndicarID.getId());

		// Ler preferencia do Valor Base de Pesagem
		String PesoExpressoEm = sp.getString("peso_expresso_em", "arroba_rendimento");

		gboxValorBase = (RadioGroup) findViewById(R.id.gboxPAR_Reais);
		// Any stored value other than "peso_vivo" selects the arroba button.
		RadioButton rbutValorBase = (RadioButton) findViewById(R.id.rbutPAR_ReaisArroba);

		if (PesoExpressoEm.equals("peso_vivo"))
			rbutValorBase = (RadioButton) findViewById(R.id.rbutPAR_ReaisPesoVivo);

		// Gravar() reads this group back by child index: 0 means arroba_rendimento and 1 means
		// peso_vivo.
		gboxValorBase.check(rbutValorBase.getId());

		// Ler Valor validacao
		ckboValidar = (CheckBox) findViewById(R.id.ckboPAR_validar);
		Boolean validar = sp.getBoolean("validar", true);
		ckboValidar.setChecked(validar);

		// Ler Valor Ultimo Cadastro
		ckboUltimoCadastro = (CheckBox) findViewById(R.id.ckboPAR_ultimo_cadastro);
		Boolean ultimoCadastro = sp.getBoolean("ultimo_cadastro", false);
		ckboUltimoCadastro.setChecked(ultimoCadastro);

		// Ler Valor exibir GPD
		ckboExibirGPD = (CheckBox) findViewById(R.id.ckboPAR_exibir_GPD);
		Boolean exibir_gpd = sp.getBoolean("exibir_gpd", false);
		ckboExibirGPD.setChecked(exibir_gpd);

		// sessao de pesagens e regras de exclusao
		ckboSessaoPesagem = (CheckBox) findViewById(R.id.ckboPAR_sessao_pesagem);
		Boolean sessaoPesagem = sp.getBoolean("sessao_pesagem", false);
		ckboSessaoPesagem.setChecked(sessaoPesagem);

		ckboSessaoPRegraExclusao = (CheckBox) findViewById(R.id.ckboPAR_sessao_pesagem_exc_regra);
		Boolean sessaoPesagemRegExc = sp.getBoolean("sessao_pesagem_reg_exc", false);
		ckboSessaoPRegraExclusao.setChecked(sessaoPesagemRegExc);

		// Configurar CheckBox Copia Ao Iniciar
		ckboCopiaAoIniciar = (CheckBox) findViewById(R.id.ckboPAR_backup_ao_iniciar);
		Boolean copia_ao_iniciar = sp.getBoolean("copia_ao_iniciar", false);
		ckboCopiaAoIniciar.setChecked(copia_ao_iniciar);

		// listener para os botões de lista BT
		editMAC_ACR.setOnClickListener(onClickBTLista);
		editMAC_Leitor.setOnClickListener(onClickBTLista);

		editMAC_BLE.setOnClickListener(onClickBTListaBLE);
		editMAC_BLE2.setOnClickListener(onClickBTListaBLE);

		// Ler peso abate
		Float pesoAbate = sp.getFloat("peso_abate", 0);

		editPesoAbate = (EditText) findViewById(R.id.editPAR_PesoAbate);
		editPesoAbate.setText(pesoAbate.toString());

		// Ler rendimento de carcaça
		Float rendCarcaca = sp.getFloat("rendimento_carcaca", 100);
		editRendimentoCarcaca = (EditText) findViewById(R.id.editPAR_RendimentoCarcaca);
		editRendimentoCarcaca.setText(rendCarcaca.toString());

		// ler valor da arroba
		Float valorArroba = sp.getFloat("valor_arroba", 0);

		editValorArroba = (EditText) findViewById(R.id.editPAR_ValorArroba);
		editValorArroba.setText(valorArroba.toString());

		// Ler Valor Peso Vivo
		Float valorPesoVivo = sp.getFloat("valor_peso_vivo", 0);
		editValorPesoVivo = (EditText) findViewById(R.id.editPAR_ValorPesoVivo);
		editValorPesoVivo.setText(valorPesoVivo.toString());

		// modelo ACR ou Nina
		String modeloACR = sp.getString("modelo_balanca", "acr_heavy_duty");

		gboxModeloBalanca = (RadioGroup) findViewById(R.id.gboxPAR_MB_ModeloACR);
		RadioButton rbutModeloACR;
		// Only "acr_heavy_duty" selects the Bluetooth button; any other stored value, including
		// "nina_ble_nordic", selects the BLE one.
		if (modeloACR.equals("acr_heavy_duty"))
			rbutModeloACR = (RadioButton) findViewById(R.id.rbutPAR_MB_Bluetooth);
		else
			rbutModeloACR = (RadioButton) findViewById(R.id.rbutPAR_MD_BLE);

		gboxModeloBalanca.check(rbutModeloACR.getId());

		// The listener is attached after the initial check(), so loading the saved model does not
		// count as a user change.
		gboxModeloBalanca.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				setOpcoes();// ao selecionar o tipo de indicador de peso, modifica
							// as opcoes de MAC conforme
			}
		});
		// exclusao de todos animais
		butnExcluirAnimais = (Button) findViewById(R.id.butnPAR_ExcluirAnimais);
		butnExcluirAnimais.setOnClickListener(new View.OnClickListener() {// funcao de
																	// excluir
																	// animais
			@Override
			public void onClick(View v) {
				ExcluirAnimais();
			}
		});
		
		// atualiza as opcoes de labels da inclusão dos MACs
		setOpcoes();
	}

	/**
	 * Only toggles visibility, never clears the fields. A MAC typed for the hidden model is still
	 * validated and saved by Gravar().
	 */
	private void setOpcoes() {
		int idCheckedOption = gboxModeloBalanca.getCheckedRadioButtonId();// verifica qual RadioButton foi
																			// selecionado
		// so cuida da visibilidade dos views e radiobutton
		if (idCheckedOption == findViewById(R.id.rbutPAR_MB_Bluetooth).getId()) {// modelo ACR selecionada as
																			// opcoes do ACR - Bluetooth
			labePAR_MAC_Leitor.setVisibility(View.VISIBLE);
			editMAC_ACR.setVisibility(View.VISIBLE);
			labePAR_MAC_ACR.setVisibility(View.VISIBLE);

			editMAC_Leitor.setVisibility(View.VISIBLE);
			rbutPAR_Tag.setVisibility(View.VISIBLE);
			rbutPAR_ExclusivoTag.setVisibility(View.VISIBLE);

			labePAR_MAC_BLE.setVisibility(View.GONE);
			editMAC_BLE.setVisibility(View.GONE);
			labePAR_MAC_BLE2.setVisibility(View.GONE);
			editMAC_BLE2.setVisibility(View.GONE);
		} else // modelo Nina selecionada as opcoes do Nina BLE - BLE
		{
			labePAR_MAC_Leitor.setVisibility(View.VISIBLE);
			editMAC_ACR.setVisibility(View.GONE);
			labePAR_MAC_ACR.setVisibility(View.GONE);

			editMAC_Leitor.setVisibility(View.VISIBLE);
			rbutPAR_Tag.setVisibility(View.VISIBLE);
			rbutPAR_ExclusivoTag.setVisibility(View.VISIBLE);

			labePAR_MAC_BLE.setVisibility(View.VISIBLE);
			editMAC_BLE.setVisibility(View.VISIBLE);
			labePAR_MAC_BLE2.setVisibility(View.GONE);
			editMAC_BLE2.setVisibility(View.GONE);
		}
	}
	
	// exclusao de todos animais
	private void ExcluirAnimais() {
		// The Sim button is expected to start disabled in dialogo_sim_nao2; only ticking the
		// checkbox enables it, which guards the full deletion.
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(br.com.ralveria.acrmc.R.layout.dialogo_sim_nao2);
		dialog.setTitle(getResources().getText(
				br.com.ralveria.acrmc.R.string.strConfirmacao));

		((TextView) dialog.findViewById(R.id.labeSN2_Aviso))
				.setText(getResources().getText(
						br.com.ralveria.acrmc.R.string.strExcluirDadosTodos));

		final CheckBox cbox = (CheckBox) dialog
				.findViewById(R.id.ckboSN2_Confirma);

		// Habilitar o botão Sim conforme a confirmação
		cbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Button) dialog.findViewById(R.id.btunSN2_OP_Sim))
						.setEnabled(cbox.isChecked());// se cbox marcado habilita o botao sim;

			}
		});

		// Configurar o ACTION_UP do botão Sim
		((Button) dialog.findViewById(R.id.btunSN2_OP_Sim)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The handler is created only when Sim is pressed, so cancelling the dialog never
				// opens the database.
				MeuDBHandler dbHandler = new MeuDBHandler(getBaseContext(), null, null, 1);// instancia o objeto que manipula o Banco de dados
				AnimalSQL animalbd = new AnimalSQL(); //instancia o objeto que manipula o Banco de dados dos Animais
				animalbd.excluirAnimais(dbHandler); // executa a exclusão de todos os animais
				Toast.makeText(getBaseContext(), getResources().getText(R.string.strExcluidoComSucesso),Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});

		// Configurar o ACTION_UP do botão Não
		((Button) dialog.findViewById(R.id.butnSN2_OP_Nao)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	// codigos de retorno das listas de MAC
	// Indicador
	private static final int mResultadoMAC_Indicador = 1;
	// Leitor
	private static final int mResultadoMAC_Leitor = 2;

	// Indicador BLE
	private static final int mResultadoMAC_Indicador_BLE = 3;

	// Indicador BLE 2
	private static final int mResultadoMAC_Indicador_BLE2 = 4;

	// listener dos clicks dos botoes de lista de MAC
	private View.OnClickListener onClickBTLista = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Cria Intent
			Intent it = new Intent(getBaseContext(), DevicesListaPareados.class);

			// Chama a classe DevicesListaPareados com startActivityForResult
			int idresult = (v.getId() == editMAC_ACR.getId()) ? mResultadoMAC_Indicador : mResultadoMAC_Leitor;

			startActivityForResult(it, idresult);
		}
	};

	private View.OnClickListener onClickBTListaBLE = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Cria Intent - DeviceListaBLE implementa a lista BLE
			Intent it = new Intent(getBaseContext(), DeviceListaBLE.class);

			// Chama a classe DeviceListaBLE com startActivityForResult
			int idresult = (v.getId() == editMAC_BLE2.getId()) ? mResultadoMAC_Indicador_BLE2 : mResultadoMAC_Indicador_BLE;

			startActivityForResult(it, idresult);
		}
	};

	// abre um dialogo de confirmação e depois encerra a activity sem
	// gravar
	private void Cancelar() {
		final Dialog dialog = new Dialog(this);

		dialog.setContentView(R.layout.dialogo_sim_nao);
		dialog.setTitle(getResources().getText(R.string.strConfirmacao));

		((TextView) dialog.findViewById(R.id.labeSN_Aviso)).setText(getResources().getText(R.string.strConfirmaCancelar));

		// Configurar o ACTION_UP do botão Sim
		((Button) dialog.findViewById(R.id.btunSN_OP_Sim)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Configurar o ACTION_UP do botão Não
		((Button) dialog.findViewById(R.id.butnSN_OP_Nao)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	// valida os campos e grava as preferencias
	private void Gravar() {
		boolean val = true;

		String email = editEmail.getText().toString();

		// Verifica se email é válido - RepositorioFuncoes.isValidEmail()
		if (email.length() > 0 && !RepositorioFuncoes.isValidEmail(email)) {
			val = false;
			Toast.makeText(getBaseContext(), getResources().getText(R.string.strEmailInvalido), Toast.LENGTH_SHORT).show();
		}

		String macIndicador = "";

		if (val) {
			macIndicador = editMAC_ACR.getText().toString();

			// An empty MAC is allowed; checkBluetoothAddress accepts only uppercase
			// colon-separated form, so "aa:bb:cc:dd:ee:ff" is rejected.
			if (macIndicador.length() > 0 && !BluetoothAdapter.checkBluetoothAddress(macIndicador)) {
				val = false;
				Toast.makeText(getBaseContext(), getResources().getText(R.string.strMACIndicadorInvalido), Toast.LENGTH_SHORT).show();
			}
		}

		String macLeitor = "";

		if (val) {
			macLeitor = editMAC_Leitor.getText().toString();

			if (macLeitor.length() > 0 && !BluetoothAdapter.checkBluetoothAddress(macLeitor)) {
				val = false;
				Toast.makeText(getBaseContext(), getResources().getText(R.string.strMACBastaoInvalido), Toast.LENGTH_SHORT).show();
			}
		}

		String macIndicadorBLE = "";

		if (val) {
			macIndicadorBLE = editMAC_BLE.getText().toString();

			if (macIndicadorBLE.length() > 0 && !BluetoothAdapter.checkBluetoothAddress(macIndicadorBLE)) {
				val = false;
				Toast.makeText(getBaseContext(), getResources().getText(R.string.strMACIndicadorInvalido), Toast.LENGTH_SHORT).show();
			}
		}

		// BLE 2
		String macIndicadorBLE2 = "";

		if (val) {
			macIndicadorBLE2 = editMAC_BLE2.getText().toString();

			if (macIndicadorBLE2.length() > 0 && !BluetoothAdapter.checkBluetoothAddress(macIndicadorBLE2)) {
				val = false;
				Toast.makeText(getBaseContext(), getResources().getText(R.string.strMACIndicadorInvalido), Toast.LENGTH_SHORT).show();
			}
		}
		
		// validacao dos dados do vermifugo
		String dosagemVermifugo = "";

		if (val) {
			dosagemVermifugo = editDosagem.getText().toString();

			// An empty field fails to parse here, so a numeric field cannot be left blank.
			try {
				Float.parseFloat(dosagemVermifugo.toString());
			} catch (NumberFormatException ex) {
				val = false;
				Toast.makeText(getBaseContext(), getResources().getText(R.string.strValorDosaVermInvalida), Toast.LENGTH_SHORT).show();
			}
		}

		// Peso de Abate
		String pesoAbate = "";

		if (val) {
			pesoAbate = editPesoAbate.getText().toString();

			try {
				Float.parseFloat(pesoAbate.toString());
			} catch (NumberFormatException ex) {
				val = false;
				Toast.makeText(getBaseContext(), getResources().getText(R.string.strPesoAbateValorInvalido), Toast.LENGTH_SHORT).show();
			}
		}

		// Rendimento Carcaça
		String rendCarcaca = "";

		if (val) {
			rendCarcaca = editRendimentoCarcaca.getText().toString();

			try {
				Float.parseFloat(rendCarcaca.toString());
			} catch (NumberFormatException ex) {
				val = false;
				Toast.makeText(getBaseContext(), getResources().getText(R.string.strRendCarcacaValorInvalido), Toast.LENGTH_SHORT).show();
			}
		}

		// validacao dos dados do valor da arroba
		String valorArroba = "";

		if (val) {
			valorArroba = editValorArroba.getText().toString();

			try {
				Float.parseFloat(valorArroba.toString());
			} catch (NumberFormatException ex) {
				val = false;
				Toast.makeText(getBaseContext(), getResources().getText(R.string.strValorArrobaValorInvalido), Toast.LENGTH_SHORT).show();
			}
		}

		// Valor Peso Vivo
		String valorPesoVivo = "";

		if (val) {
			valorPesoVivo = editValorPesoVivo.getText().toString();

			try {
				Float.parseFloat(valorPesoVivo.toString());
			} catch (NumberFormatException ex) {
				val = false;
				Toast.makeText(getBaseContext(), getResources().getText(R.string.strValorPesoVivoValorInvalido), Toast.LENGTH_SHORT).show();
			}
		}

		// se está válido
		if (val) {
			// Recover SharedPreferences - val é true, editor guarda dados
			SharedPreferences sp = getSharedPreferences("terminal_acores", MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();

			// Salvar Email
			edit.putString("email", email.toString());
			// Salvar MAC Indicador
			edit.putString("mac_indicador", macIndicador.toString());

			edit.putString("mac_indicador_ble", macIndicadorBLE.toString());

			// An empty second BLE MAC is stored as null, which removes the key, so a later read
			// returns the default "".
			if (macIndicadorBLE2.toString().length() > 0)
				edit.putString("mac_indicador_ble2", macIndicadorBLE2.toString());
			else
				edit.putString("mac_indicador_ble2",null);
			
			// salva o mac do bastao ou Smartview
			edit.putString("mac_leitor", macLeitor.toString());
			// salva dosagem vermifugo
			edit.putFloat("dosagem_vermifugo",Float.parseFloat(dosagemVermifugo.toString()));

			edit.putFloat("peso_abate", Float.parseFloat(pesoAbate.toString()));
			edit.putFloat("rendimento_carcaca", Float.parseFloat(rendCarcaca.toString()));

			// salva o valor da arroba
			edit.putFloat("valor_arroba", Float.parseFloat(valorArroba.toString()));

			// Salvar preferencia do Valor Peso Vivo
			edit.putFloat("valor_peso_vivo", Float.parseFloat(valorPesoVivo.toString()));

			// Gravar a opcao de leitura do InputID
			String opInputID = "brinco";

			RadioButton rbutIndInputEscolhido = (RadioButton) findViewById(gboxInputID.getCheckedRadioButtonId());
			int id = gboxInputID.indexOfChild(rbutIndInputEscolhido);

			// Index-based mapping: reordering the radio buttons in the layout silently changes
			// which string gets stored.
			switch (id) {
			case 0:
				opInputID = "brinco";
				break;

			case 1:
				opInputID = "tag_brinco";
				break;

			case 2:
				opInputID = "tag";
				break;

			case 3:
				opInputID = "none";
				break;

			}

			// SALVA O VALOR SELECIONADO COMO VALOR BASE
			String opSelRS = "arroba_rendimento";

			RadioButton rbutIndRSEscolhido = (RadioButton) findViewById(gboxValorBase.getCheckedRadioButtonId());
			int idRS = gboxValorBase.indexOfChild(rbutIndRSEscolhido);

			switch (idRS) {
			case 0:
				opSelRS = "arroba_rendimento";
				break;

			case 1:
				opSelRS = "peso_vivo";
				break;
			}

			// modelo ACR ou Nina
			String opModeloACR = "acr_heavy_duty";

			RadioButton rbutModeloACREscolhido = (RadioButton) findViewById(gboxModeloBalanca.getCheckedRadioButtonId());
			int idModeloACR = gboxModeloBalanca.indexOfChild(rbutModeloACREscolhido);

			// Index 0 stores "acr_heavy_duty" and index 1 stores "nina_ble_nordic"; onCreate
			// treats anything other than the first as BLE.
			switch (idModeloACR) {
			case 0:
				opModeloACR = "acr_heavy_duty";
				break;

			case 1:
				opModeloACR = "nina_ble_nordic";
				break;
			}

			// salva a informacao de quais View tera o ID da vaca indicado
			edit.putString("input_busca_id", opInputID);

			// salva o valor selecionado como valor base
			edit.putString("peso_expresso_em", opSelRS);

			// salva o valor validado ou não
			edit.putBoolean("validar", ckboValidar.isChecked());

			// salva o valor Ultimo Cadastro
			edit.putBoolean("ultimo_cadastro", ckboUltimoCadastro.isChecked());

			// salva o valor Exibir GPD
			edit.putBoolean("exibir_gpd", ckboExibirGPD.isChecked());

			// salva o valor sessão pesagem e regras de exclusão
			edit.putBoolean("sessao_pesagem", ckboSessaoPesagem.isChecked());
			edit.putBoolean("sessao_pesagem_reg_exc", ckboSessaoPRegraExclusao.isChecked());

			// salva o valor Copias Ao Iniciar o aplicativo
			edit.putBoolean("copia_ao_iniciar", ckboCopiaAoIniciar.isChecked());

			edit.putString("modelo_balanca", opModeloACR);

			// Gravar Shared
			edit.commit();

			// Mostra Toast
			Toast.makeText(getBaseContext(), getResources().getText(R.string.strPreferenciaSalvaSucesso), Toast.LENGTH_SHORT).show();

			finish();
		}
	}

	// Cria o menu de opcoes ------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Inflar layout do menu de opcoes
		getMenuInflater().inflate(R.menu.gravar_cancelar_excluir, menu);

		// Desabilita o item de Excluir Registro --
		menu.getItem(2).setEnabled(false);
		// ----------------------------------------------------------------

		return true;
	}

	// Acoes ao escolher as opcoes do menu -------------------------------
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Acao do item escolhido
		switch (item.getItemId()) {
		case R.id.miteOP3Gravar:
			Gravar();
			return true;

		case R.id.miteOP3Cancelar:
			Cancelar();
			return true;

		case R.id.miteOP3Excluir:
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The paired-device list signals success with resultCode 1 and puts the address in the
		// "mac" extra.
		if (data!=null && resultCode == 1){

			String address = data.getExtras().getString("mac");

			if (requestCode == mResultadoMAC_Indicador) {
				// Atualiza o campo MAC do indicador
				editMAC_ACR.setText(address.trim());
			} else if (requestCode == mResultadoMAC_Leitor) {
				// Atualiza o campo MAC do leitor
				editMAC_Leitor.setText(address.trim());
			}
		}
				
		// The BLE branches do not check resultCode, only that data is present, and they read the
		// address as a String under EXTRA_DEVICE.
		if (data!=null && requestCode == mResultadoMAC_Indicador_BLE){
			// Resgata MAC do data
			String address = data.getStringExtra(BluetoothDevice.EXTRA_DEVICE);

			// Atualiza o campo macBLE
			editMAC_BLE.setText(address);
		}

		if (data!=null && requestCode == mResultadoMAC_Indicador_BLE2){
			// Resgata MAC do data
			String address = data.getStringExtra(BluetoothDevice.EXTRA_DEVICE);

			// Atualiza o campo macBLE2
			editMAC_BLE2.setText(address);
		}
	}
}
