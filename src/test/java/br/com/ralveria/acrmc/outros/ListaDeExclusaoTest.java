/*
 * Robolectric tests for the ListaDeExclusao screen, reached as a user would through Opcoes and its
 * Yes dialog. Each test checks the tag list text box against a text file under external storage.
 * gravarLista seeds that file before the screen opens, and lerLista reads what the screen wrote.
 * Tag readings come from LeitorTag through the shadowed Bluetooth device and are awaited with
 * esperar. The three menu jobs are picked through the window's options panel and confirmed in a
 * dialog. Their effect on animals and related rows is then counted through the same MeuDBHandler
 * the screen writes to.
 */
package br.com.ralveria.acrmc.outros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import br.com.ralveria.acrmc.Opcoes;
import br.com.ralveria.acrmc.R;
import br.com.ralveria.acrmc.Telas;
import br.com.ralveria.acrmc.bd.MeuDBHandler;
import br.com.ralveria.acrmc.bd.sql.AnimalSQL;
import br.com.ralveria.acrmc.bd.sql.CoberturasSQL;
import br.com.ralveria.acrmc.bd.sql.DiagnosticoSQL;
import br.com.ralveria.acrmc.bd.sql.EventosSQL;
import br.com.ralveria.acrmc.bd.sql.PartoSQL;
import br.com.ralveria.acrmc.bd.sql.PesagemSQL;
import br.com.ralveria.acrmc.entidades.Animal;
import br.com.ralveria.acrmc.entidades.Cobertura;
import br.com.ralveria.acrmc.entidades.Diagnostico;
import br.com.ralveria.acrmc.entidades.Evento;
import br.com.ralveria.acrmc.entidades.Parto;
import br.com.ralveria.acrmc.entidades.Pesagem;
import br.com.ralveria.stubs.LeitorTag;
import br.com.ralveria.stubs.ShadowDispositivoBT;

/** The exclusion list: the tag reader, the saved file and the three menu jobs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDispositivoBT.class)
public class ListaDeExclusaoTest {

	/**
	 * Reader address stored as "mac_leitor" by abrirLista; LeitorTag answers on this address only.
	 */
	private static final String MAC = "00:11:22:33:44:55";
	/**
	 * Fifteen-digit electronic tags; TAG_T is given to the bull that B's and A's coverings point
	 * to in the exclusion test.
	 */
	private static final String TAG_A = "111111111111111", TAG_B = "222222222222222", TAG_T = "333333333333333";

	/**
	 * The tests read back through this handler what the screen's menu jobs changed.
	 */
	private final MeuDBHandler db = new MeuDBHandler(RuntimeEnvironment.getApplication(), null, null, 1);

	@Test
	public void leitorAcrescentaTagsNumericasESalvaNaHora() throws Exception {
		// Seeded before the screen opens, so the screen loads "555" into the box on creation, as
		// the next assertion shows.
		gravarLista("555");
		LeitorTag leitor = new LeitorTag(MAC);
		ActivityController<ListaDeExclusao> tela = abrirLista(MAC);
		ListaDeExclusao lista = tela.get();
		EditText editLst = lista.findViewById(R.id.editLSTEXC_TAGs);
		EditText editTag = lista.findViewById(R.id.editLSTEXC_TAG_Lido);
		assertEquals("555\n", editLst.getText().toString());
		// Typed text is not yet in the file; the next accepted reading saves the whole box,
		// including this line.
		editLst.append("777\n");

		// A reading with a letter is dropped: only the all-digit tag is shown and appended, as the
		// assertions after the wait show.
		leitor.lerTag("12345678901234A");
		leitor.lerTag("987654321098765");
		// Waits for the reader thread to deliver and for the screen's posted update to run on the
		// main looper.
		esperar(() -> editTag.getText().length() > 0);
		assertEquals("987654321098765", editTag.getText().toString());
		assertEquals("555\n777\n987654321098765\n", editLst.getText().toString());
		// The file already matches the box right after a reading, without leaving the screen.
		assertEquals("555\n777\n987654321098765\n", lerLista());

		// a shorter reading ends in a line end and the buffer's trailing zero bytes
		leitor.lerTag("4444\r\n");
		// The shown tag is just "4444", so the line end and trailing bytes are cut off.
		esperar(() -> "4444".equals(editTag.getText().toString()));
		editLst.append("888\n");
		// Text appended after the last reading reaches the file only because the screen saves the
		// box again when it is torn down.
		tela.pause().stop().destroy();
		assertEquals("555\n777\n987654321098765\n4444\n888\n", lerLista());
	}

	@Test
	public void semLeitorValidoATelaFuncionaEAvisa() throws Exception {
		// "nenhum" is not a valid address: the screen only warns by toast and still edits and
		// saves the list.
		ActivityController<ListaDeExclusao> tela = abrirLista("nenhum");
		assertEquals("MAC do leitor?", ShadowToast.getTextOfLatestToast());
		((EditText) tela.get().findViewById(R.id.editLSTEXC_TAGs)).setText("333\n");
		tela.pause().stop().destroy();
		// Saved on destroy even though no reader was ever connected.
		assertEquals("333\n", lerLista());

		// A well-formed address where no reader answers: the link is reported lost.
		tela = abrirLista("66:55:44:33:22:11");
		// Polled, because the lost-link toast is raised from the connection attempt, not during
		// setup.
		esperar(() -> "Leitor sem conectividade! Abra a tela novamente para reconectar."
				.equals(ShadowToast.getTextOfLatestToast()));
		// The box was loaded from the file the previous opening left.
		assertEquals("333\n", ((EditText) tela.get().findViewById(R.id.editLSTEXC_TAGs)).getText().toString());
		tela.pause().stop().destroy();
	}

	@Test
	public void zerarListagemSoDepoisDeMarcarAConfirmacao() throws Exception {
		// Two tags in the file, so the No answer below can be seen to leave them untouched.
		gravarLista("111\n222\n");
		ActivityController<ListaDeExclusao> tela = abrirLista("nenhum");
		EditText editLst = tela.get().findViewById(R.id.editLSTEXC_TAGs);

		// Opens the menu item without ticking the confirmation, so the dialog's initial state can
		// be checked.
		tela.get().getWindow().performPanelIdentifierAction(0, R.id.miteLST_EXC_ZerarListagem, 0);
		CheckBox confirma = ShadowDialog.getLatestDialog().findViewById(R.id.ckboSN2_Confirma);
		Button sim = ShadowDialog.getLatestDialog().findViewById(R.id.btunSN2_OP_Sim);
		assertEquals("Zerar listagem?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.labeSN2_Aviso)).getText().toString());
		// Yes follows the checkbox: off at first, on after one tick, off again after a second
		// tick.
		assertFalse(sim.isEnabled());
		confirma.performClick();
		assertTrue(sim.isEnabled());
		confirma.performClick();
		assertFalse(sim.isEnabled());
		// Answering No keeps both tags in the box.
		Telas.responder(R.id.butnSN2_OP_Nao);
		assertEquals("111\n222\n", editLst.getText().toString());

		// This time escolherNoMenu ticks the box and answers Yes, so the job runs.
		escolherNoMenu(tela.get(), R.id.miteLST_EXC_ZerarListagem);
		assertEquals("", editLst.getText().toString());
		assertEquals("Sucesso ao realizar o procedimento abaixo:\nZerar listagem", ShadowToast.getTextOfLatestToast());
		tela.pause().stop().destroy();
		// The emptied box is saved as an empty file.
		assertEquals("", lerLista());
	}

	@Test
	public void excluirListadosLevaPesagensApontamentosEEventos() throws Exception {
		// A and B are listed candidates; the bull is only referenced as fg_touro in the coverings.
		int a = animal(TAG_A, "A1"), b = animal(TAG_B, "B1"), touro = animal(TAG_T, "T1");
		// A and B each get exactly one row in each of the five tables checked below, so the
		// expected counts are 0 for A and 1 for B.
		for (int id : new int[] {a, b}) {
			Pesagem p = new Pesagem();
			p.set_fg_sessao(1);
			p.set_fg_animal(id);
			p.set_peso(300f);
			new PesagemSQL().incluir_pesagem(db, p);
			new EventosSQL().incluir_evento(db, new Evento(0, id, null, "VAC"));
			new CoberturasSQL().incluir_cobertura(db, new Cobertura(0, id, touro, "01/02/2021", "IA"));
			new DiagnosticoSQL().incluir_diagnostico(db, new Diagnostico(0, id, "01/03/2021", "POS"));
			new PartoSQL().incluir_parto(db, new Parto(0, id, "01/11/2021", "NOR", "F"));
		}
		// A and the bull are listed, B is not.
		gravarLista(TAG_A + "\n" + TAG_T + "\n");

		ActivityController<ListaDeExclusao> tela = abrirLista("nenhum");
		escolherNoMenu(tela.get(), R.id.miteLST_EXC_Excluir_Listados);

		// A's animal row is gone.
		assertNull(new AnimalSQL().buscarAnimal(db, a));
		for (String[] t : new String[][] {{"pesagens", "fg_animal"}, {"apontamentos_diversos", "fg_animal"},
				{"EVENTO_REPROD_COBERTURAS", "fg_vaca"}, {"EVENTO_REPROD_DIAGNOSTICOS", "fg_vaca"},
				{"EVENTO_REPROD_PARTOS", "fg_vaca"}}) {
			// The table name is the assertion message, so a failure names the table that kept or
			// lost rows.
			assertEquals(t[0], 0, contar(t[0], t[1], a));
			assertEquals(t[0], 1, contar(t[0], t[1], b));
		}
		// The bull's covering of B stays, without the bull.
		assertEquals(0, contar("EVENTO_REPROD_COBERTURAS", "fg_touro", touro));
		// B keeps its row and its tag, even though its covering pointed at a listed bull.
		assertEquals(TAG_B, new AnimalSQL().buscarAnimal(db, b).get_tag());
		tela.pause().stop().destroy();
	}

	@Test
	public void liberarListadosTiraSoAsTagsDaLista() throws Exception {
		int a = animal(TAG_A, "A1"), b = animal(TAG_B, "B1");
		// Only A is listed, so B must keep its tag.
		gravarLista(TAG_A + "\n");

		ActivityController<ListaDeExclusao> tela = abrirLista("nenhum");
		escolherNoMenu(tela.get(), R.id.miteLST_EXC_TAG_Liberar_Listados);

		// Releasing clears A's electronic tag but keeps the animal and its ear tag.
		assertNull(new AnimalSQL().buscarAnimal(db, a).get_tag());
		assertEquals("A1", new AnimalSQL().buscarAnimal(db, a).get_brinco());
		assertEquals(TAG_B, new AnimalSQL().buscarAnimal(db, b).get_tag());
		tela.pause().stop().destroy();
	}

	/** Main menu -> exclusion list button -> Yes on the connection warning, with the reader at mac. */
	private ActivityController<ListaDeExclusao> abrirLista(String mac) {
		// The adapter is turned on so the screen tries to reach the reader instead of stopping
		// early.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// commit() writes the address synchronously, before the screen reads it during setup.
		RuntimeEnvironment.getApplication().getSharedPreferences("terminal_acores", Context.MODE_PRIVATE)
				.edit().putString("mac_leitor", mac).commit();
		// Opcoes is started with the farm code and name extras a caller supplies.
		Activity opcoes = Robolectric.buildActivity(Opcoes.class, new Intent()
				.putExtra("pfaz_cod", "FAZ1").putExtra("pfaz_nome", "Sem nome")).setup().get();
		opcoes.findViewById(R.id.butnOP_ListaExclusaoLiberacao).performClick();
		// Yes on the connection warning makes Opcoes start the list screen, whose intent is then
		// taken and built.
		Telas.responder(R.id.btunSN_OP_Sim);
		return Robolectric.buildActivity(ListaDeExclusao.class, shadowOf(opcoes).getNextStartedActivity()).setup();
	}

	/** Picks the menu item, ticks the confirmation and answers Yes. */
	private static void escolherNoMenu(Activity tela, int idItem) {
		// Feature id 0 is Window.FEATURE_OPTIONS_PANEL, so the item is handled as if picked from
		// the options menu.
		tela.getWindow().performPanelIdentifierAction(0, idItem, 0);
		((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.ckboSN2_Confirma)).performClick();
		Telas.responder(R.id.btunSN2_OP_Sim);
	}

	/**
	 * Returns the new row id from incluir_ou_editarAnimal; the farm code matches the one the
	 * screen is opened with.
	 */
	private int animal(String tag, String brinco) {
		Animal animal = new Animal();
		animal.set_tag(tag);
		animal.set_brinco(brinco);
		animal.set_data_nasc("01/01/2020");
		animal.set_sexo("F");
		animal.set_fazenda("FAZ1");
		return new AnimalSQL().incluir_ou_editarAnimal(db, animal);
	}

	private long contar(String tabela, String coluna, int id) {
		SQLiteDatabase base = db.getReadableDatabase();
		// Counts rows where the column equals the id, bound as a string argument.
		return DatabaseUtils.queryNumEntries(base, tabela, coluna + "=?", new String[] {String.valueOf(id)});
	}

	private static File arquivoLista() {
		// The path the screen reads the list from and writes it to.
		return new File(Environment.getExternalStorageDirectory(), "balancas_acores/arquivos/txt/lista_tags.txt");
	}

	private static void gravarLista(String texto) throws Exception {
		// The folders are created first, since Files.write does not create missing parent
		// directories.
		arquivoLista().getParentFile().mkdirs();
		Files.write(arquivoLista().toPath(), texto.getBytes(StandardCharsets.UTF_8));
	}

	private static String lerLista() throws Exception {
		return new String(Files.readAllBytes(arquivoLista().toPath()), StandardCharsets.UTF_8);
	}

	/** Lets the reader thread and the screen's polling work, up to 5 s. */
	private static void esperar(Callable<Boolean> condicao) throws Exception {
		// Each pass checks the condition, runs pending main-thread work, fails once 5000 ms have
		// passed, then sleeps 20 ms so the reader thread can run.
		for (long fim = System.currentTimeMillis() + 5000; !condicao.call(); Thread.sleep(20)) {
			ShadowLooper.idleMainLooper();
			if (System.currentTimeMillis() > fim)
				throw new AssertionError("tempo esgotado");
		}
	}
}
