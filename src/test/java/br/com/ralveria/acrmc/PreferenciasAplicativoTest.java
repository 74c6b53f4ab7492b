/*
 * Tests the settings screen. Picking paired devices fills the MAC fields, and saving writes every
 * value to the "terminal_acores" preferences, which a new screen shows again. Invalid input is
 * refused with a toast and nothing is written. The scale model radio buttons swap the visible MAC
 * fields, and animals are deleted only after a confirmation. Each test relies on Robolectric
 * starting with empty preferences and database, which recusa asserts outright.
 */
package br.com.ralveria.acrmc;

import static br.com.ralveria.acrmc.Telas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import br.com.ralveria.acrmc.bd.MeuDBHandler;
import br.com.ralveria.acrmc.bd.sql.AnimalSQL;

/** Settings screen (PreferenciasAplicativo) and the paired-device list it opens for the MAC fields. */
@RunWith(RobolectricTestRunner.class)
public class PreferenciasAplicativoTest {

	/**
	 * Both MACs are in the six-group colon form, used as paired-device addresses and as typed
	 * field values.
	 */
	private static final String MAC_INDICADOR = "00:11:22:33:44:55";
	private static final String MAC_LEITOR = "66:77:88:99:AA:BB";

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void listaPareadosPreencheOsCamposDeMac() {
		BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
		// Two bonded devices, so the picker shows a header row and two device rows.
		shadowOf(adaptador).setBondedDevices(new HashSet<>(Arrays.asList(pareado(adaptador, MAC_INDICADOR, "Indicador"),
				pareado(adaptador, MAC_LEITOR, "Leitor"))));
		// The screen is reached through the menu button, so the test also covers that navigation.
		Intent menu = new Intent(app, Opcoes.class).putExtra("pfaz_cod", "FAZ1").putExtra("pfaz_nome", "Sem nome");
		Activity opcoes = Robolectric.buildActivity(Opcoes.class, menu).setup().get();
		opcoes.findViewById(R.id.butnOP_ParametrosAplicativo).performClick();
		Activity prefs = Telas.abrirProxima(opcoes);

		// A row reads as the name, two spaces and the MAC in parentheses; only the MAC ends up in
		// the field.
		escolher(prefs, R.id.editPAR_MAC_ACR, "Indicador  (" + MAC_INDICADOR + ")");
		escolher(prefs, R.id.editPAR_MAC_Leitor, "Leitor  (" + MAC_LEITOR + ")");
		assertEquals(MAC_INDICADOR, texto(prefs, R.id.editPAR_MAC_ACR));
		assertEquals(MAC_LEITOR, texto(prefs, R.id.editPAR_MAC_Leitor));
	}

	@Test
	public void gravarGuardaTudoEAoReabrirMostra() {
		Activity prefs = abrirPreferencias();
		digitar(prefs, R.id.editPAR_email, "joao@fazenda.com.br");
		digitar(prefs, R.id.editPAR_MAC_ACR, MAC_INDICADOR);
		digitar(prefs, R.id.editPAR_MAC_Leitor, MAC_LEITOR);
		digitar(prefs, R.id.editPAR_Dosagem, "1.5");
		digitar(prefs, R.id.editPAR_PesoAbate, "480.0");
		digitar(prefs, R.id.editPAR_RendimentoCarcaca, "52.5");
		digitar(prefs, R.id.editPAR_ValorArroba, "310.0");
		digitar(prefs, R.id.editPAR_ValorPesoVivo, "10.25");
		// Each click toggles its control. The assertions show that the validation box starts
		// checked and is cleared by its click, while the others start unchecked.
		int[] marcar = { R.id.rbutPAR_ExclusivoTag, R.id.rbutPAR_ReaisPesoVivo, R.id.ckboPAR_validar,
				R.id.ckboPAR_ultimo_cadastro, R.id.ckboPAR_exibir_GPD, R.id.ckboPAR_sessao_pesagem,
				R.id.ckboPAR_sessao_pesagem_exc_regra, R.id.ckboPAR_backup_ao_iniciar };
		for (int id : marcar)
			prefs.findViewById(id).performClick();
		// Gravar validates, saves, shows the success toast and finishes the screen.
		shadowOf(prefs).clickMenuItem(R.id.miteOP3Gravar);

		assertEquals(app.getString(R.string.strPreferenciaSalvaSucesso), ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.isFinishing());
		SharedPreferences sp = preferencias();
		assertEquals("joao@fazenda.com.br", sp.getString("email", null));
		assertEquals(MAC_INDICADOR, sp.getString("mac_indicador", null));
		assertEquals(MAC_LEITOR, sp.getString("mac_leitor", null));
		// The BLE field was not typed, so it is saved as an empty string, and the second BLE key
		// is never written.
		assertEquals("", sp.getString("mac_indicador_ble", null));
		assertFalse(sp.contains("mac_indicador_ble2"));
		assertEquals(1.5f, sp.getFloat("dosagem_vermifugo", 0), 0);
		assertEquals(480f, sp.getFloat("peso_abate", 0), 0);
		assertEquals(52.5f, sp.getFloat("rendimento_carcaca", 0), 0);
		assertEquals(310f, sp.getFloat("valor_arroba", 0), 0);
		assertEquals(10.25f, sp.getFloat("valor_peso_vivo", 0), 0);
		// The two clicked radio buttons give "tag" and "peso_vivo". The scale model was not
		// touched, and its saved value matches the Bluetooth button found checked on reopening.
		assertEquals("tag", sp.getString("input_busca_id", null));
		assertEquals("peso_vivo", sp.getString("peso_expresso_em", null));
		assertEquals("acr_heavy_duty", sp.getString("modelo_balanca", null));
		assertFalse(sp.getBoolean("validar", true));
		for (String chave : new String[] { "ultimo_cadastro", "exibir_gpd", "sessao_pesagem", "sessao_pesagem_reg_exc", "copia_ao_iniciar" })
			assertTrue(chave, sp.getBoolean(chave, false));

		// A fresh instance can only show these values by reading them back from the preferences.
		Activity denovo = abrirPreferencias();
		assertEquals("joao@fazenda.com.br", texto(denovo, R.id.editPAR_email));
		assertEquals(MAC_INDICADOR, texto(denovo, R.id.editPAR_MAC_ACR));
		assertEquals(MAC_LEITOR, texto(denovo, R.id.editPAR_MAC_Leitor));
		// Numbers come back in float form, so "480.0" keeps its decimal and "1.5" stays "1.5".
		assertEquals("1.5", texto(denovo, R.id.editPAR_Dosagem));
		assertEquals("480.0", texto(denovo, R.id.editPAR_PesoAbate));
		assertEquals("52.5", texto(denovo, R.id.editPAR_RendimentoCarcaca));
		assertEquals("310.0", texto(denovo, R.id.editPAR_ValorArroba));
		assertEquals("10.25", texto(denovo, R.id.editPAR_ValorPesoVivo));
		for (int id : marcar)
			assertEquals(id != R.id.ckboPAR_validar, ((CompoundButton) denovo.findViewById(id)).isChecked());
		assertTrue(((RadioButton) denovo.findViewById(R.id.rbutPAR_MB_Bluetooth)).isChecked());
	}

	@Test
	public void recusaEmailMacOuNumeroInvalidoSemGravar() {
		Activity prefs = abrirPreferencias();
		digitar(prefs, R.id.editPAR_email, "joao@");
		recusa(prefs, R.string.strEmailInvalido);

		digitar(prefs, R.id.editPAR_email, "joao@fazenda.com.br");
		// Five groups instead of six makes the reader MAC invalid.
		digitar(prefs, R.id.editPAR_MAC_Leitor, "66:77:88:99:AA");
		recusa(prefs, R.string.strMACBastaoInvalido);

		digitar(prefs, R.id.editPAR_MAC_Leitor, MAC_LEITOR);
		// An empty slaughter weight counts as an invalid number.
		digitar(prefs, R.id.editPAR_PesoAbate, "");
		recusa(prefs, R.string.strPesoAbateValorInvalido);
	}

	@Test
	public void modeloDaBalancaMostraOsCamposDeMacDele() {
		Activity prefs = abrirPreferencias();
		// The BLE model hides the classic indicator MAC and shows the BLE one; the reader MAC
		// stays visible under both models.
		prefs.findViewById(R.id.rbutPAR_MD_BLE).performClick();
		assertEquals(View.GONE, prefs.findViewById(R.id.editPAR_MAC_ACR).getVisibility());
		assertEquals(View.VISIBLE, prefs.findViewById(R.id.editPAR_MAC_BLE).getVisibility());
		assertEquals(View.VISIBLE, prefs.findViewById(R.id.editPAR_MAC_Leitor).getVisibility());

		prefs.findViewById(R.id.rbutPAR_MB_Bluetooth).performClick();
		assertEquals(View.VISIBLE, prefs.findViewById(R.id.editPAR_MAC_ACR).getVisibility());
		assertEquals(View.GONE, prefs.findViewById(R.id.editPAR_MAC_BLE).getVisibility());
		assertEquals(View.VISIBLE, prefs.findViewById(R.id.editPAR_MAC_Leitor).getVisibility());
	}

	@Test
	public void excluirAnimaisSoDepoisDeConfirmar() {
		MeuDBHandler bd = new MeuDBHandler(app, null, null, 1);
		// One animal is stored for FAZ1, as the count below confirms, so a deletion can be seen.
		new AnimalSQL().incluir_anonimo(bd, "FAZ1");
		Activity prefs = abrirPreferencias();
		prefs.findViewById(R.id.butnPAR_ExcluirAnimais).performClick();
		View sim = ShadowDialog.getLatestDialog().findViewById(R.id.btunSN2_OP_Sim);
		// Until the confirmation box is ticked, Yes stays disabled and the table keeps its row.
		assertFalse(sim.isEnabled());
		assertEquals(1, DatabaseUtils.queryNumEntries(bd.getReadableDatabase(), "ANIMAIS"));

		Telas.responder(R.id.ckboSN2_Confirma);
		assertTrue(sim.isEnabled());
		Telas.responder(R.id.btunSN2_OP_Sim);
		assertEquals(app.getString(R.string.strExcluidoComSucesso), ShadowToast.getTextOfLatestToast());
		assertEquals(0, DatabaseUtils.queryNumEntries(bd.getReadableDatabase(), "ANIMAIS"));
		bd.close();
	}

	/** Taps a MAC field, checks the list (header and both devices), taps the header, then the row. */
	private void escolher(Activity prefs, int idCampo, String linha) {
		// Tapping a MAC field starts the paired-device list for a result.
		prefs.findViewById(idCampo).performClick();
		ShadowActivity.IntentForResult pedido = shadowOf(prefs).getNextStartedActivityForResult();
		Activity lista = Robolectric.buildActivity(br.com.ralveria.funcoes.bluetooth.DevicesListaPareados.class, pedido.intent).setup().get();
		ListView lv = lista.findViewById(android.R.id.list);
		shadowOf(lv).populateItems();
		assertEquals(3, lv.getCount());
		assertEquals(app.getString(R.string.strDispositivosPareadosCliqueParaSelecionar), lv.getItemAtPosition(0));

		// The header row does not finish the list, so a stray tap there picks nothing.
		shadowOf(lv).performItemClick(0);
		assertFalse(lista.isFinishing());
		// The bonded set is a HashSet, so row order is not fixed; the row whose text matches is
		// clicked.
		shadowOf(lv).performItemClick(lv.getItemAtPosition(1).equals(linha) ? 1 : 2);
		assertTrue(lista.isFinishing());
		// The list's result is delivered to the settings screen by hand, because Robolectric does
		// not pass it across built activities.
		shadowOf(prefs).receiveResult(pedido.intent, shadowOf(lista).getResultCode(), shadowOf(lista).getResultIntent());
	}

	private void recusa(Activity prefs, int idMensagem) {
		shadowOf(prefs).clickMenuItem(R.id.miteOP3Gravar);
		assertEquals(app.getString(idMensagem), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.isFinishing());
		// getAll being empty shows that no key at all was written, not just that the bad one was
		// skipped.
		assertTrue(preferencias().getAll().isEmpty());
	}

	private static BluetoothDevice pareado(BluetoothAdapter adaptador, String mac, String nome) {
		// getRemoteDevice gives the device for the address, and the shadow name makes its row show
		// "name  (MAC)".
		BluetoothDevice d = adaptador.getRemoteDevice(mac);
		shadowOf(d).setName(nome);
		return d;
	}

	private Activity abrirPreferencias() {
		// Built without extras; the screen loads whatever is stored.
		return Robolectric.buildActivity(PreferenciasAplicativo.class).setup().get();
	}

	private SharedPreferences preferencias() {
		// Tests read the same file and mode that the screen writes, so saved values are visible
		// here.
		return app.getSharedPreferences("terminal_acores", Context.MODE_PRIVATE);
	}

	/**
	 * setText stands in for typing; no key events are sent.
	 */
	private static void digitar(Activity a, int id, String valor) {
		((EditText) a.findViewById(id)).setText(valor);
	}

}
