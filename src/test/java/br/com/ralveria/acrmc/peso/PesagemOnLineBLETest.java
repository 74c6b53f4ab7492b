/*
 * Tests PesagemOnLineBLE and the settings screen's BLE scale choice with BalancaBLE on the
 * shadowed adapter. The settings test picks BLE and scans with DeviceListaBLE for a result. It
 * takes the advertised device and saves the address and model. The weighing tests open the screen
 * through abrirPesagem, which stores those same settings and goes through Opcoes. This confirms
 * that the main menu starts the BLE screen. The scale's status letter drives the display and its
 * colour. esperar idles the main looper while polling, because connection and notifications run on
 * real threads. fecha destroys the screen after each test.
 */
package br.com.ralveria.acrmc.peso;

import static br.com.ralveria.acrmc.Telas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import br.com.ralveria.acrmc.Opcoes;
import br.com.ralveria.acrmc.PreferenciasAplicativo;
import br.com.ralveria.acrmc.R;
import br.com.ralveria.acrmc.Telas;
import br.com.ralveria.acrmc.bd.MeuDBHandler;
import br.com.ralveria.acrmc.bd.sql.AnimalSQL;
import br.com.ralveria.funcoes.ble_uart.DeviceListaBLE;
import br.com.ralveria.stubs.BalancaBLE;
import br.com.ralveria.stubs.LeitorTag;
import br.com.ralveria.stubs.ShadowDispositivoBT;

/** Live weighing with the BLE scale (stand-in BalancaBLE), from the main menu as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDispositivoBT.class)
public class PesagemOnLineBLETest {

	/**
	 * Scale address stored as "mac_indicador_ble".
	 */
	private static final String MAC = "00:11:22:33:44:55";
	/**
	 * Reader address for the tag-mode test.
	 */
	private static final String MAC_LEITOR = "00:11:22:33:44:66";

	private Context app;
	private BalancaBLE balanca;
	/**
	 * Held so fecha can destroy whatever screen abrirPesagem opened.
	 */
	private ActivityController<PesagemOnLineBLE> tela;

	@Before
	public void prepara() {
		app = RuntimeEnvironment.getApplication();
		// The adapter must be on, or the screen and the scan list would not reach the scale.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// This name appears in the scan list row checked below.
		balanca = new BalancaBLE(MAC, "Indicador BLE");
	}

	@After
	public void fecha() {
		if (tela != null) tela.pause().stop().destroy();
	}

	@Test
	public void configuracaoListaABalancaDaBuscaEGravaOEndereco() {
		Activity config = Robolectric.buildActivity(PreferenciasAplicativo.class).setup().get();
		// BLE must be selected before the address field opens the device list.
		config.findViewById(R.id.rbutPAR_MD_BLE).performClick();
		// Tapping the address field starts the device list for a result.
		config.findViewById(R.id.editPAR_MAC_BLE).performClick();

		ShadowActivity.IntentForResult pedido = shadowOf(config).getNextStartedActivityForResult();
		assertEquals(DeviceListaBLE.class.getName(), pedido.intent.getComponent().getClassName());
		DeviceListaBLE lista = Robolectric.buildActivity(DeviceListaBLE.class, pedido.intent).setup().get();
		// Two advertisements from one device still make a single row.
		balanca.anunciar();
		balanca.anunciar();
		ListView lv = lista.getListView();
		shadowOf(lv).populateItems();
		assertEquals(1, lv.getCount());
		// Row text is the name, two spaces and the address in parentheses.
		assertEquals("Indicador BLE  (" + MAC + ")", lv.getItemAtPosition(0));
		// Picking the row finishes the list; its result then fills the address field.
		shadowOf(lv).performItemClick(0);
		assertTrue(lista.isFinishing());
		shadowOf(config).receiveResult(pedido.intent, shadowOf(lista).getResultCode(), shadowOf(lista).getResultIntent());
		assertEquals(MAC, ((EditText) config.findViewById(R.id.editPAR_MAC_BLE)).getText().toString());

		// Saving stores the address and sets the model to the BLE one.
		shadowOf(config).clickMenuItem(R.id.miteOP3Gravar);
		assertEquals(MAC, prefs().getString("mac_indicador_ble", null));
		assertEquals("nina_ble_nordic", prefs().getString("modelo_balanca", null));
	}

	@Test
	public void pesagemConectaExibePesoCoresTracosEVermelhoAoPerderLink() throws Exception {
		// "E" marks a stable weight, shown with the stable colour.
		balanca.pesar(450f, "E");
		PesagemOnLineBLE t = abrirPesagem();
		// With yield 52 and dose 2 from abrirPesagem: 450 / 15 = 30, 30 × 52 % = 15.6, 450 / 50 ×
		// 2 = 18.
		esperar(8000, () -> texto(t, R.id.labePO2_PesagemValor).equals("450.0") && fundo(t) == cor(R.color.colorFundoPO2PesagemE));
		assertEquals("30", texto(t, R.id.labePO2_PesoIndica));
		assertEquals("15.6", texto(t, R.id.labePO2_PesoIndicaDescont));
		assertEquals("18", texto(t, R.id.labePO2_DosagemIndica));
		// One GATT connection was opened.
		assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).getBluetoothGatts().size());

		// "Z" switches to the zero colour.
		balanca.pesar(0f, "Z");
		esperar(4000, () -> fundo(t) == cor(R.color.colorFundoPO2PesagemZ));
		// With "T" the display and the three derived labels show dashes instead of a number.
		balanca.pesar(300f, "T");
		esperar(4000, () -> texto(t, R.id.labePO2_PesagemValor).equals("--.-"));
		for (int id : new int[] {R.id.labePO2_PesoIndica, R.id.labePO2_PesoIndicaDescont, R.id.labePO2_DosagemIndica})
			assertEquals("--.-", texto(t, id));

		// A lost link turns the display red.
		balanca.derrubarLink();
		esperar(4000, () -> fundo(t) == cor(R.color.colorVermelha));
	}

	@Test
	public void conectaNaSegundaTentativaQuandoABalancaLigaDepois() throws Exception {
		// The scale is off, so the first attempt opens one GATT connection that gets no answer.
		balanca.desligar();
		balanca.pesar(450f, "E");
		PesagemOnLineBLE t = abrirPesagem();
		BluetoothDevice dispositivo = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
		esperar(8000, () -> shadowOf(dispositivo).getBluetoothGatts().size() == 1);
		balanca.ligar();
		// Fifteen seconds leave time for the screen's retry after the scale is turned on.
		esperar(15000, () -> texto(t, R.id.labePO2_PesagemValor).equals("450.0"));
		// The retry opened a second connection.
		assertEquals(2, shadowOf(dispositivo).getBluetoothGatts().size());
	}

	@Test
	public void bateriaNoStatusEAvisoDeBateriaBaixa() throws Exception {
		// The status toast reports the low battery, and a separate warning toast follows.
		balanca.setBateria("low");
		balanca.pesar(450f, "E");
		PesagemOnLineBLE t = abrirPesagem();
		esperar(8000, () -> texto(t, R.id.labePO2_PesagemValor).equals("450.0"));
		// Button 1 shows the connection and battery status as a toast.
		t.findViewById(R.id.butnPO2_Botao01).performClick();
		String status = ShadowToast.getTextOfLatestToast();
		assertTrue(status, status.contains("Conectado") && status.contains("Status Bateria: Baixa"));
		// The warning may come later than the status, so it is awaited for up to ten seconds.
		esperar(10000, () -> ShadowToast.showedToast("Bateria baixa!"));
	}

	@Test
	public void taraEVerificaChegamABalanca() throws Exception {
		// Starts at 12 so the tare's drop to 0.0 is visible.
		balanca.pesar(12f, "E");
		PesagemOnLineBLE t = abrirPesagem();
		esperar(8000, () -> texto(t, R.id.labePO2_PesagemValor).equals("12.0"));
		t.findViewById(R.id.butnPO2_Botao05).performClick();
		esperar(4000, () -> texto(t, R.id.labePO2_PesagemValor).equals("0.0"));
		t.findViewById(R.id.butnPO2_Botao04).performClick();
		esperar(4000, () -> balanca.getComandos().contains(";verif"));
		assertTrue(balanca.getComandos().contains(";tara"));
	}

	@Test
	public void gravaSoPesoEstavelEExcluiOUltimoPeloMenu() throws Exception {
		// An anonymous animal; its ear tag is its id padded to six digits, as typed below.
		int animal = new AnimalSQL().incluir_anonimo(new MeuDBHandler(app, null, null, 1), "FAZ1");
		// "I" is an unstable weight, so saving is refused.
		balanca.pesar(450f, "I");
		PesagemOnLineBLE t = abrirPesagem();
		esperar(8000, () -> texto(t, R.id.labePO2_PesagemValor).equals("450.0"));
		EditText brinco = t.findViewById(R.id.editPO2_BrincoTAG);
		brinco.setText(String.format("%06d", animal));
		t.findViewById(R.id.butnPO2_Botao06).performClick();
		assertEquals("Peso não estabilizado!", ShadowToast.getTextOfLatestToast());

		balanca.pesar(450f, "E");
		// Waits for the stable colour before saving, so the save sees a stable weight.
		esperar(4000, () -> fundo(t) == cor(R.color.colorFundoPO2PesagemE));
		t.findViewById(R.id.butnPO2_Botao06).performClick();
		// Success clears the ID field and stores 450.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Peso salvo com sucesso!"));
		assertEquals("", brinco.getText().toString());
		assertEquals("450.0", pesagens(animal));

		t.findViewById(R.id.butnPO2_Botao02).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// The delete item is clicked through the popup's listener and confirmed with Yes.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.miteMPO_Excluir));
		Telas.responder(R.id.btunSN_OP_Sim);
		assertEquals("Último peso excluído com sucesso!", ShadowToast.getTextOfLatestToast());
		assertEquals("", pesagens(animal));
	}

	@Test
	public void modoTagRecebeOTagDoLeitor() throws Exception {
		// Tag mode with the reader's address, written before the screen opens.
		prefs().edit().putString("input_busca_id", "tag").putString("mac_leitor", MAC_LEITOR).commit();
		LeitorTag leitor = new LeitorTag(MAC_LEITOR);
		balanca.pesar(450f, "E");
		PesagemOnLineBLE t = abrirPesagem();
		// Reads only after both the reader and the scale are connected.
		esperar(8000, () -> leitor.isConectado() && texto(t, R.id.labePO2_PesagemValor).equals("450.0"));
		leitor.lerTag("982000123456789");
		esperar(4000, () -> texto(t, R.id.editPO2_BrincoTAG).equals("982000123456789"));
	}

	/** With the BLE scale set up (as the settings save it): main menu -> weighing -> yes. */
	private PesagemOnLineBLE abrirPesagem() {
		// The same two keys the settings test saves, plus yield 52 and dose 2 used by the derived
		// labels.
		prefs().edit().putString("modelo_balanca", "nina_ble_nordic").putString("mac_indicador_ble", MAC)
				.putFloat("rendimento_carcaca", 52f).putFloat("dosagem_vermifugo", 2f).commit();
		Intent menu = new Intent(app, Opcoes.class).putExtra("pfaz_cod", "FAZ1").putExtra("pfaz_nome", "Sem nome");
		Activity opcoes = Robolectric.buildActivity(Opcoes.class, menu).setup().get();
		opcoes.findViewById(R.id.butnOP_Pesagem).performClick();
		Telas.responder(R.id.btunSN_OP_Sim);
		Intent it = shadowOf(opcoes).getNextStartedActivity();
		// The main menu must start the BLE screen for this model.
		assertEquals(PesagemOnLineBLE.class.getName(), it.getComponent().getClassName());
		tela = Robolectric.buildActivity(PesagemOnLineBLE.class, it).setup();
		return tela.get();
	}

	/** Weights saved for the animal, separated by spaces. */
	private String pesagens(int animal) {
		StringBuilder s = new StringBuilder();
		// Try-with-resources closes the cursor and then the database; getFloat makes 450 read as
		// "450.0".
		try (SQLiteDatabase db = new MeuDBHandler(app, null, null, 1).getReadableDatabase();
				Cursor c = db.rawQuery("select peso from pesagens where fg_animal = ?", new String[] {String.valueOf(animal)})) {
			while (c.moveToNext()) s.append(s.length() > 0 ? " " : "").append(c.getFloat(0));
		}
		return s.toString();
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("terminal_acores", Context.MODE_PRIVATE);
	}

	private static int fundo(Activity a) {
		Drawable d = a.findViewById(R.id.layoPO2_AreaDisplay).getBackground();
		// 0 when the background is not a plain colour drawable.
		return d instanceof ColorDrawable ? ((ColorDrawable) d).getColor() : 0;
	}

	private int cor(int id) {
		return app.getResources().getColor(id);
	}

	/** Runs the main looper until the condition holds, for at most ms (the app's threads are real). */
	private static void esperar(long ms, BooleanSupplier condicao) throws InterruptedException {
		// Each pass idles first and then checks, so a condition met by the posted work passes at
		// once; otherwise it fails at the deadline or sleeps 20 ms.
		long fim = System.currentTimeMillis() + ms;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condicao.getAsBoolean()) return;
			assertTrue("tempo esgotado", System.currentTimeMillis() < fim);
			Thread.sleep(20);
		}
	}
}
