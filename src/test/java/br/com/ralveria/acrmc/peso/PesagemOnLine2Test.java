/*
 * Tests PesagemOnLine2 with a classic Bluetooth scale (Balanca) and tag reader (LeitorTag) on the
 * shadowed adapter. A real BindBT service instance is bound to the screen through Robolectric.
 * prepara creates the service and registers its binder, queues scale preferences and inserts
 * female B100. abrir commits the queued preferences before opening, so each test can add its own
 * settings first. A typical test puts a weight on the scale, waits until the screen shows it with
 * the expected background colour, fills the ID field and taps save. It then reads the latest toast
 * and checks the rows with linhas. fecha tears down the screen and then destroys the service.
 */
package br.com.ralveria.acrmc.peso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import br.com.ralveria.acrmc.Opcoes;
import br.com.ralveria.acrmc.R;
import br.com.ralveria.acrmc.Telas;
import br.com.ralveria.acrmc.bd.MeuDBHandler;
import br.com.ralveria.acrmc.bd.sql.CadastroAuxiliarSQL;
import br.com.ralveria.acrmc.bd.sql.SessaoPesagemSQL;
import br.com.ralveria.acrmc.entidades.CadastroAuxiliar;
import br.com.ralveria.acrmc.entidades.SessaoPesagem;
import br.com.ralveria.funcoes.bluetooth.BindBT;
import br.com.ralveria.stubs.Balanca;
import br.com.ralveria.stubs.LeitorTag;
import br.com.ralveria.stubs.ShadowDispositivoBT;

/** Live weighing with the classic Bluetooth scale: PesagemOnLine2 bound to BindBT. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDispositivoBT.class)
public class PesagemOnLine2Test {

	/**
	 * Address that Balanca answers on and that prepara stores as "mac_indicador".
	 */
	private static final String MAC_BALANCA = "00:11:22:33:44:55";
	private static final String MAC_LEITOR = "00:11:22:33:44:66";

	private final Application app = RuntimeEnvironment.getApplication();
	private final MeuDBHandler db = new MeuDBHandler(app, null, null, 1);
	/**
	 * One editor shared by the whole test: puts accumulate and are written only by the commit in
	 * abrir or in the test.
	 */
	private final SharedPreferences.Editor preferencias = app.getSharedPreferences("terminal_acores", Context.MODE_PRIVATE).edit();
	private Balanca balanca;
	private ServiceController<BindBT> servico;
	private ActivityController<PesagemOnLine2> tela;
	private PesagemOnLine2 po2;
	/**
	 * Row id of female B100, used to filter weighings in the queries.
	 */
	private int idVaca;

	@Before
	public void prepara() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		balanca = new Balanca(MAC_BALANCA);
		// Only created, not bound, so the screen's bindService has to go through the registration
		// on the next line.
		servico = Robolectric.buildService(BindBT.class).create();
		// Any bindService to BindBT now receives this instance's binder, so the test can reach the
		// same service the screen uses.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BindBT.class), servico.get().onBind(null));
		preferencias.putBoolean("firstrun", false).putString("mac_indicador", MAC_BALANCA).putString("modelo_balanca", "acr_heavy_duty");
		// Female B100 in regime R1; the saved weighings below expect that regime.
		idVaca = animal("B100", "F");
	}

	/** Leaves the screen; as the system does after the last unbind, the service is then destroyed. */
	@After
	public void fecha() {
		// Tests that already destroyed the screen are skipped here, so it is not destroyed twice.
		if (tela != null && !po2.isDestroyed())
			tela.pause().stop().destroy();
		servico.destroy();
	}

	@Test
	public void pesaPeloMenuPrincipalGravaMostraGPDESaiPerguntando() throws Exception {
		// Yield 50 %, dose 10 and GPD display feed the derived labels and the save message checked
		// below.
		preferencias.putFloat("rendimento_carcaca", 50).putFloat("dosagem_vermifugo", 10).putBoolean("exibir_gpd", true);
		// A 350 kg weighing ten days ago: a new 450 kg weighing gives (450 - 350) / 10 = 10.00 kg
		// per day, the GPD expected at save.
		ContentValues anterior = new ContentValues();
		anterior.put("fg_sessao", 1);
		anterior.put("fg_animal", idVaca);
		anterior.put("data", LocalDate.now().minusDays(10).toString());
		anterior.put("peso", 350);
		db.getWritableDatabase().insert("pesagens", null, anterior);
		preferencias.commit();

		Activity opcoes = Robolectric.buildActivity(Opcoes.class, new Intent().putExtra("pfaz_cod", "FAZ1").putExtra("pfaz_nome", "Sem nome")).setup().get();
		opcoes.findViewById(R.id.butnOP_Pesagem).performClick();
		Telas.responder(R.id.btunSN_OP_Sim);
		abrir(shadowOf(opcoes).getNextStartedActivity());

		pesar(450, true);
		// The three labels fit 450 / 15 = 30, 30 × 50 % = 15 and 450 / 50 × 10 = 90 (the BLE test
		// fits the same pattern).
		assertEquals("30", texto(R.id.labePO2_PesoIndica));
		assertEquals("15", texto(R.id.labePO2_PesoIndicaDescont));
		assertEquals("90", texto(R.id.labePO2_DosagemIndica));

		identificar("B100");
		// The save toast shows the GPD computed from the earlier 350 kg weighing.
		assertEquals("GPD 10.00 kg", gravar());
		assertEquals("", texto(R.id.editPO2_BrincoTAG));
		// The new row gets session 1 when no session mode is on, and the animal's regime R1.
		assertEquals("1|450|R1", linhas("select fg_sessao, peso, regime from pesagens where fg_animal=? and peso=450", idVaca));
		// Statistics lines in the order the statistics dialog shows them: lowest, highest, mean,
		// total, count, here all 450 and a count of 1.
		assertEquals("450.0\n450.0\n450.0\n450.0\n1.0\n", new String(Files.readAllBytes(app.getFileStreamPath("estatisticas.txt").toPath())));

		// Back asks for confirmation; only Yes finishes the screen.
		po2.onBackPressed();
		Telas.responder(R.id.btunSN_OP_Sim);
		assertTrue(po2.isFinishing());
		tela.pause().stop().destroy();
		// The activity itself is the ServiceConnection, and it is unbound when destroyed.
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(po2));
	}

	@Test
	public void taraRepesagemERecusasAoGravar() {
		abrir(null);
		// An unstable weight leaves the display background at colour 0, and saving is refused.
		pesar(450.5f, false);
		identificar("B100");
		assertEquals(app.getString(R.string.strPesoNaoEstabilizado), gravar());

		// The tare button sends ";tara"; the display drops to 0.0 with the zero colour.
		po2.findViewById(R.id.butnPO2_Botao05).performClick();
		esperar(() -> texto(R.id.labePO2_PesagemValor).equals("0.0") && cor() == app.getColor(R.color.colorFundoPO2PesagemZ));
		assertTrue(balanca.comandos.contains(";tara"));
		// The check button sends ";verif" to the scale.
		po2.findViewById(R.id.butnPO2_Botao04).performClick();
		esperar(() -> balanca.comandos.contains(";verif"));

		pesar(300, true);
		// An empty ID is refused and nothing is written.
		identificar("");
		assertEquals(app.getString(R.string.strIdentificacaoNaoInformada), gravar());
		assertEquals("0", linhas("select count(*) from pesagens"));

		// An unknown ear tag asks to register it; Yes starts the animal screen with that tag and
		// the farm, and still nothing is saved.
		identificar("X9");
		gravar();
		TextView aviso = ShadowDialog.getLatestDialog().findViewById(R.id.labeSN_Aviso);
		assertEquals(app.getString(R.string.strAnimalNaoCadastradoCadAgora), aviso.getText().toString());
		Telas.responder(R.id.btunSN_OP_Sim);
		Intent cadastro = shadowOf(po2).getNextStartedActivity();
		assertTrue(cadastro.getComponent().getClassName().endsWith("AnimalInclusaoEdicaoExclusao"));
		assertEquals("X9", cadastro.getStringExtra("pbrinco"));
		assertEquals("FAZ1", cadastro.getStringExtra("pfaz"));
		assertEquals("0", linhas("select count(*) from pesagens"));
	}

	@Test
	public void modoSessaoGravaSoNaSessaoEscolhida() {
		// Session mode is on, so saving needs a chosen session first.
		preferencias.putBoolean("sessao_pesagem", true);
		SessaoPesagem sessao = new SessaoPesagem();
		// A session with an empty closing date, so it appears in the list picked from the menu.
		sessao.set_data_abertura("01/01/2030");
		sessao.set_data_finalizacao("");
		sessao.set_comentario("Lote A");
		int idSessao = new SessaoPesagemSQL().incluir_ou_editarSessaoPesagem(db, sessao);
		abrir(null);
		pesar(380, true);
		identificar("B100");
		assertEquals(app.getString(R.string.strNenhumaSessaoPesagemSelecionada), gravar());
		assertEquals("0", linhas("select count(*) from pesagens"));

		// The session menu starts a list for a result; escolher picks the row and hands the result
		// back.
		menu(R.id.miteMPO_SessaoPesagem);
		escolher();
		gravar();
		// The weighing is stored under the chosen session's id instead of 1.
		assertEquals(idSessao + "|380|R1", linhas("select fg_sessao, peso, regime from pesagens where fg_animal=?", idVaca));
	}

	@Test
	public void semIdentificacaoCadaPesoCriaUmAnimalAnonimo() {
		// With "none" the ID field is disabled and every save creates a new anonymous animal.
		preferencias.putString("input_busca_id", "none");
		abrir(null);
		assertFalse(po2.findViewById(R.id.editPO2_BrincoTAG).isEnabled());
		pesar(200, true);
		gravar();
		pesar(210, true);
		gravar();
		// Each anonymous animal takes the next id after B100, and its ear tag is that id padded to
		// six digits, e.g. idVaca + 1 = 2 gives "000002".
		assertEquals(String.format("%06d|200;%06d|210", idVaca + 1, idVaca + 2),
				linhas("select b.brinco, a.peso from pesagens a join animais b on b._id = a.fg_animal order by a._id"));
	}

	@Test
	public void modoTagLeTagAtribuiAoAnimalEGravaPorEla() throws Exception {
		// Tag mode reads IDs from the reader at this address.
		preferencias.putString("input_busca_id", "tag").putString("mac_leitor", MAC_LEITOR);
		LeitorTag leitor = new LeitorTag(MAC_LEITOR);
		abrir(null);
		// The reading is sent only after the screen has connected, or it would be lost.
		esperar(leitor::isConectado);
		leitor.lerTag("982000000000001");
		esperar(() -> texto(R.id.editPO2_BrincoTAG).equals("982000000000001"));

		// The assign menu asks for an ear tag in an alert dialog; positive writes the tag in the
		// field to that animal.
		menu(R.id.miteMPO_AtrbuirIdEletronico);
		AlertDialog pergunta = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(pergunta).getView()).setText("B100");
		pergunta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the dialog button before the database is checked.
		ShadowLooper.idleMainLooper();
		assertEquals("982000000000001", linhas("select tag from animais where _id=?", idVaca));

		// Saving now finds B100 through the tag in the ID field.
		pesar(420, true);
		gravar();
		assertEquals("420", linhas("select peso from pesagens where fg_animal=?", idVaca));

		// a male read by his tag opens no female screen
		int idTouro = animal("T200", "M");
		// Set directly in the database, so this male is known by its tag without the assign
		// dialog.
		db.getWritableDatabase().execSQL("update animais set tag = ? where _id = ?", new Object[] { "982000000000002", idTouro });
		leitor.lerTag("982000000000002");
		esperar(() -> texto(R.id.editPO2_BrincoTAG).equals("982000000000002"));
		menu(R.id.miteMPO_Coberturas);
		// The male found by his tag gets no coverings screen.
		assertNull(shadowOf(po2).getNextStartedActivity());

		// a tag that arrives in two pieces is read whole
		leitor.lerTagEmDuasPartes("982000000000003");
		// Waits for the whole fifteen digits to appear, not just the first piece.
		esperar(() -> texto(R.id.editPO2_BrincoTAG).equals("982000000000003"));
	}

	@Test
	public void servicoLeSeparadorNoFimDoBlocoEParaAoSerDestruido() {
		// "+00000000450.5;E": the ';' is the block's last byte
		balanca.setLargura(14);
		balanca.setPeso(450.5f, true);
		// Drives the service directly: abrir connects to the scale, iniciar starts the reading
		// thread, retorna_peso returns the latest weight text.
		BindBT bt = servico.get();
		bt.abrir(MAC_BALANCA, null);
		bt.iniciar();
		esperar(() -> "450.5".equals(bt.retorna_peso()));
		// A narrower block splits frames at other points; the next weight must still be read
		// whole.
		balanca.setLargura(7);
		balanca.setPeso(300, true);
		esperar(() -> "300.0".equals(bt.retorna_peso()));
		// Destroying the service must stop its reading thread.
		servico.destroy();
		assertTrue(bt.thread_parada());
	}

	@Test
	public void gravarSemStatusDaBalancaRecusaOPeso() {
		// the status falls outside the block, so the weight is shown without one
		balanca.setLargura(14);
		balanca.setPeso(450.5f, true);
		// The weight arrives, but with no status it never counts as stable.
		abrir(null);
		esperar(() -> texto(R.id.labePO2_PesagemValor).equals("450.5"));
		identificar("B100");
		assertEquals(app.getString(R.string.strPesoNaoEstabilizado), gravar());
	}

	@Test
	public void menuApontamentosExcluirUltimoPesoEEstatisticas() {
		// A note with code VAC in auxiliary table 7, which the notes menu lists.
		CadastroAuxiliar nota = new CadastroAuxiliar();
		nota.set_tabela(7);
		nota.set_codigo("VAC");
		nota.set_descricao("Vacinado");
		new CadastroAuxiliarSQL().incluir_ou_editarCadAuxiliar(db, nota);
		abrir(null);
		menu(R.id.miteMPO_Apontamentos);
		escolher();
		// The chosen note shows between spaces and is stored with every weighing saved after it.
		assertEquals(" VAC ", texto(R.id.labePO2_Apontamentos));

		pesar(400, true);
		identificar("B100");
		gravar();
		pesar(300, true);
		identificar("B100");
		gravar();
		// Both saves stored the note, one row each.
		assertEquals("VAC;VAC", linhas("select apontamento from apontamentos_diversos where fg_animal=?", idVaca));

		menu(R.id.miteMPO_Estatisticas);
		TextView estatisticas = ShadowDialog.getLatestDialog().findViewById(R.id.labeDOK_Aviso);
		// After 400 and 300: lowest 300, highest 400, mean 350, total 700, count 2; the GPD for
		// the last animal reads 0.00.
		assertEquals("Menor : 300.0\nMaior : 400.0\nMédia : 350.0\nTotal : 700.0\nContagem : 2.0\nGPD do último animal: 0.00 kg", estatisticas.getText().toString());
		Telas.responder(R.id.btunDOK_OK);

		// Deleting the last weight removes the 300 row and keeps the 400 one.
		menu(R.id.miteMPO_Excluir);
		Telas.responder(R.id.btunSN_OP_Sim);
		assertEquals(app.getString(R.string.strUltimoPesoExcComSucesso), ShadowToast.getTextOfLatestToast());
		assertEquals("400", linhas("select peso from pesagens where fg_animal=?", idVaca));

		// Clearing the statistics deletes the statistics file.
		menu(R.id.miteMPO_ZerarEstatisticas);
		Telas.responder(R.id.btunSN_OP_Sim);
		assertFalse(app.getFileStreamPath("estatisticas.txt").exists());
	}

	@Test
	public void menuAbreReprodutivoDaFemeaEEditaOAnimal() {
		int idTouro = animal("T200", "M");
		abrir(null);
		pesar(500, true);
		identificar("T200");
		// For a male the coverings item starts nothing.
		menu(R.id.miteMPO_Coberturas);
		assertNull(shadowOf(po2).getNextStartedActivity());

		identificar("B100");
		int[] itens = {R.id.miteMPO_Coberturas, R.id.miteMPO_Diagnosticos, R.id.miteMPO_Partos};
		String[] telas = {"CoberturaInclusaoExclusao", "DiagnosticoInclusaoExclusao", "PartoInclusaoExclusao"};
		// Each reproductive item opens its screen with the female's ear tag.
		for (int i = 0; i < itens.length; i++) {
			menu(itens[i]);
			Intent reprodutivo = shadowOf(po2).getNextStartedActivity();
			assertTrue(reprodutivo.getComponent().getClassName().endsWith(telas[i]));
			assertEquals("B100", reprodutivo.getStringExtra("p_vaca_brinco"));
		}

		identificar("T200");
		// Editing opens the animal screen with the animal's id as a long extra.
		menu(R.id.miteMPO_EditarAnimalInformado);
		Intent edicao = shadowOf(po2).getNextStartedActivity();
		assertTrue(edicao.getComponent().getClassName().endsWith("AnimalInclusaoEdicaoExclusao"));
		assertEquals(idTouro, edicao.getLongExtra("p_id", 0));
	}

	private int animal(String brinco, String sexo) {
		// Every animal created here gets regime R1.
		return Telas.animal(db, brinco, sexo, "R1");
	}

	/** Opens the weighing screen with the intent its caller started, or as the main menu starts it. */
	private void abrir(Intent intent) {
		// Queued preferences must be written before the screen reads them on creation.
		preferencias.commit();
		if (intent == null)
			intent = new Intent(app, PesagemOnLine2.class).putExtra("pfaz", "FAZ1");
		// Checks that the intent really targets the classic-Bluetooth screen.
		assertEquals(PesagemOnLine2.class.getName(), intent.getComponent().getClassName());
		tela = Robolectric.buildActivity(PesagemOnLine2.class, intent).setup();
		po2 = tela.get();
	}

	/** Puts the weight on the scale and waits until the screen shows it with its colour. */
	private void pesar(float peso, boolean estavel) {
		balanca.setPeso(peso, estavel);
		// Expected background: the zero colour for 0, the stable colour for a stable weight,
		// otherwise colour 0; the text is compared with String.valueOf, so 450 must show as
		// "450.0".
		int cor = peso == 0 ? app.getColor(R.color.colorFundoPO2PesagemZ) : estavel ? app.getColor(R.color.colorFundoPO2PesagemE) : 0;
		esperar(() -> texto(R.id.labePO2_PesagemValor).equals(String.valueOf(peso)) && cor() == cor);
	}

	private int cor() {
		// -1 when the background is not a plain colour drawable, so it cannot match colour 0 for
		// an unstable weight.
		return po2.findViewById(R.id.layoPO2_AreaDisplay).getBackground() instanceof ColorDrawable
				? ((ColorDrawable) po2.findViewById(R.id.layoPO2_AreaDisplay).getBackground()).getColor() : -1;
	}

	private void esperar(BooleanSupplier condicao) {
		// Ten seconds in all; the deadline is checked before each idle and 20 ms sleep.
		long fim = System.currentTimeMillis() + 10000;
		while (!condicao.getAsBoolean()) {
			assertTrue("tempo esgotado", System.currentTimeMillis() < fim);
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interruption is turned into a test failure.
				throw new AssertionError(e);
			}
		}
	}

	private void identificar(String id) {
		((EditText) po2.findViewById(R.id.editPO2_BrincoTAG)).setText(id);
	}

	/** Taps save and returns the last message shown. */
	private String gravar() {
		// Save button; the idle runs posted work before the toast is read. If saving shows no
		// toast, the older last toast is returned.
		po2.findViewById(R.id.butnPO2_Botao06).performClick();
		ShadowLooper.idleMainLooper();
		return ShadowToast.getTextOfLatestToast();
	}

	private void menu(int item) {
		po2.findViewById(R.id.butnPO2_Botao02).performClick();
		// The popup is opened with the menu button. The item must be enabled, and its listener is
		// then called directly.
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		MenuItem mi = popup.getMenu().findItem(item);
		assertTrue(mi.isEnabled());
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(mi);
		ShadowLooper.idleMainLooper();
	}

	/** Picks the first row of the list screen started for a result and hands the result back. */
	private void escolher() {
		// The request is taken from the screen, and the list screen is opened with it. Its
		// position 1 is clicked, then its result code and intent are delivered back.
		Intent pedido = shadowOf(po2).getNextStartedActivityForResult().intent;
		Activity lista = Telas.abrir(pedido);
		ListView lv = lista.findViewById(android.R.id.list);
		shadowOf(lv).populateItems();
		shadowOf(lv).performItemClick(1);
		shadowOf(po2).receiveResult(pedido, shadowOf(lista).getResultCode(), shadowOf(lista).getResultIntent());
	}

	private String texto(int id) {
		return ((TextView) po2.findViewById(id)).getText().toString();
	}

	/** Rows of a query, columns joined by '|' and rows by ';'. */
	private String linhas(String sql, Object... args) {
		// rawQuery takes only string arguments, so each argument is converted with String.valueOf.
		String[] a = new String[args.length];
		for (int i = 0; i < args.length; i++)
			a[i] = String.valueOf(args[i]);
		StringBuilder sb = new StringBuilder();
		try (Cursor c = db.getReadableDatabase().rawQuery(sql, a)) {
			while (c.moveToNext()) {
				if (sb.length() > 0)
					sb.append(';');
				// A NULL column comes back as null from getString and is appended as "null".
				for (int i = 0; i < c.getColumnCount(); i++)
					sb.append(i > 0 ? "|" : "").append(c.getString(i));
			}
		}
		return sb.toString();
	}
}
