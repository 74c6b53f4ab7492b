/*
 * Drives the animal screens through the main menu under Robolectric. The setup seeds two codes
 * into each auxiliary table and opens Opcoes for farm FAZ1. Each test then opens the add form from
 * that menu, fills its fields, picks codes through the auxiliary list screens and saves with the
 * menu item. The first test adds, searches, edits and deletes an animal, and checks that the
 * result list swaps and closes its cursors. The second checks the form's validation warnings and
 * how it carries over the last entry. Both novo and pesquisar start from the shared opcoes field.
 */
package br.com.ralveria.acrmc.animal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.ralveria.acrmc.Opcoes;
import br.com.ralveria.acrmc.R;
import br.com.ralveria.acrmc.Telas;
import br.com.ralveria.acrmc.bd.MeuDBHandler;
import br.com.ralveria.acrmc.bd.sql.CadastroAuxiliarSQL;
import br.com.ralveria.acrmc.entidades.CadastroAuxiliar;

/** Jobs 4 and 5: add an animal, search it by brinco, edit and delete it; the form's rules. */
@RunWith(RobolectricTestRunner.class)
public class AnimalTest {

	/**
	 * Field CAMPOS[i] is filled from auxiliary table TABELAS[i], so the two arrays must keep the
	 * same length and order; table 7 has no field on this form.
	 */
	private static final int[] CAMPOS = {R.id.editIA_Fazenda, R.id.editA_Categoria, R.id.editA_Local,
			R.id.editA_Lote, R.id.editA_Aparte, R.id.editA_Raca, R.id.editA_Regime};
	private static final int[] TABELAS = {1, 2, 3, 4, 5, 6, 8};

	private Opcoes opcoes;

	@Before
	public void menu() {
		// Bluetooth is switched on and firstrun is cleared before Opcoes is built, so the menu
		// opens without the first-run restore dialog.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		RuntimeEnvironment.getApplication().getSharedPreferences("terminal_acores", Context.MODE_PRIVATE)
				.edit().putBoolean("firstrun", false).commit();
		// duas opcoes por lista; o usuario escolhe a segunda (Y1, Y2, ...)
		MeuDBHandler bd = new MeuDBHandler(RuntimeEnvironment.getApplication(), null, null, 1);
		// Seven tables times the codes X and Y gives fourteen rows, for example X1, Y1, …, X8, Y8.
		for (int t : TABELAS)
			for (String c : new String[] {"X", "Y"}) {
				CadastroAuxiliar ca = new CadastroAuxiliar();
				ca.set_tabela(t);
				ca.set_codigo(c + t);
				ca.set_descricao("Desc " + c + t);
				new CadastroAuxiliarSQL().incluir_ou_editarCadAuxiliar(bd, ca);
			}
		Intent intent = new Intent().putExtra("pfaz_cod", "FAZ1").putExtra("pfaz_nome", "Sem nome");
		opcoes = Robolectric.buildActivity(Opcoes.class, intent).setup().get();
	}

	/**
	 * The first form gets every field; the second, with only brinco B100, exists so that the
	 * search below has an animal it must leave out.
	 */
	@Test
	public void incluiPesquisaPorBrincoEditaEExclui() {
		Activity form = novo();
		for (int i = 0; i < CAMPOS.length; i++)
			escolher(form, CAMPOS[i], "Y" + TABELAS[i]);
		texto(form, R.id.editIA_TAG, "982000000000001");
		texto(form, R.id.editIA_Brinco, "A100");
		texto(form, R.id.editA_DataNasc, "15/03/2021");
		((RadioGroup) form.findViewById(R.id.gboxIA_Sexo)).check(R.id.rbutIA_S_Femea);
		((RadioGroup) form.findViewById(R.id.gboxStatus)).check(R.id.rbutStatusRGD);
		gravar(form);
		assertTrue(form.isFinishing());
		form = novo();
		texto(form, R.id.editIA_Brinco, "B100");
		gravar(form);

		// Searching "A1" gives a count of 3: two header rows plus A100, without B100.
		ActivityController<? extends Activity> resultado = pesquisar("A1");
		assertEquals(3, lista(resultado).getCount());
		Activity edicao = abrirLinha(resultado);
		for (int i = 0; i < CAMPOS.length; i++)
			assertEquals("Y" + TABELAS[i], texto(edicao, CAMPOS[i]));
		assertEquals("982000000000001", texto(edicao, R.id.editIA_TAG));
		assertEquals("A100", texto(edicao, R.id.editIA_Brinco));
		assertEquals("15/03/2021", texto(edicao, R.id.editA_DataNasc));
		assertEquals(R.id.rbutIA_S_Femea, ((RadioGroup) edicao.findViewById(R.id.gboxIA_Sexo)).getCheckedRadioButtonId());
		assertEquals(R.id.rbutStatusRGD, ((RadioGroup) edicao.findViewById(R.id.gboxStatus)).getCheckedRadioButtonId());

		escolher(edicao, R.id.editA_Lote, "X4");
		gravar(edicao);
		assertTrue(edicao.isFinishing());
		// Row 2 is the first animal below the two headers; its cursor is read before and after a
		// pause/resume cycle, so the test can see that resume requeries and closes the old cursor,
		// and destroy closes the new one.
		Cursor antes = (Cursor) lista(resultado).getAdapter().getItem(2);
		resultado.pause().resume();
		Cursor depois = (Cursor) lista(resultado).getAdapter().getItem(2);
		assertTrue(antes.isClosed());
		resultado.pause().stop().destroy();
		assertTrue(depois.isClosed());
		// A new search controller is built because the previous one was just destroyed.
		resultado = pesquisar("A");
		edicao = abrirLinha(resultado);
		assertEquals("X4", texto(edicao, R.id.editA_Lote));

		// Deleting from the edit screen asks for confirmation; answering Sim finishes the screen,
		// and the next resume leaves only the two headers and shows the empty-result toast.
		shadowOf(edicao).clickMenuItem(R.id.miteOP3Excluir);
		Telas.responder(R.id.btunSN_OP_Sim);
		assertTrue(edicao.isFinishing());
		resultado.pause().resume();
		assertEquals(2, lista(resultado).getCount());
		assertEquals("Nenhum animal encontrado!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recusaCodigoDataEBrincoRepetidoERetomaUltimoCadastro() {
		// With "validar" on, codes not found in the auxiliary tables are refused;
		// "ultimo_cadastro" makes the next new form start with the previous entry's values.
		RuntimeEnvironment.getApplication().getSharedPreferences("terminal_acores", Context.MODE_PRIVATE)
				.edit().putBoolean("validar", true).putBoolean("ultimo_cadastro", true).commit();
		Activity form = novo();
		texto(form, R.id.editIA_Brinco, "A1");
		texto(form, R.id.editA_Categoria, "ZZ");
		texto(form, R.id.editA_Raca, "Y6");
		gravar(form);
		// Only Categoria is listed, since Raca holds the registered code Y6 while ZZ was never
		// seeded.
		assertEquals("Campos não cadastrados:\nCategoria", aviso());

		texto(form, R.id.editA_Categoria, "Y2");
		// 31/02/2021 does not exist as a date, so the date check rejects it even though the format
		// is dd/mm/aaaa.
		texto(form, R.id.editA_DataNasc, "31/02/2021");
		gravar(form);
		assertEquals("Data de nascimento inválida! Use o formato dd/mm/aaaa.", aviso());

		texto(form, R.id.editA_DataNasc, "01/02/2021");
		((RadioGroup) form.findViewById(R.id.gboxIA_Sexo)).check(R.id.rbutIA_S_Castrado);
		gravar(form);
		assertTrue(form.isFinishing());

		form = novo();
		// The carried-over form keeps date, codes and sex but clears brinco, so that reusing A1
		// below can test the duplicate-brinco refusal.
		assertEquals("", texto(form, R.id.editIA_Brinco));
		assertEquals("01/02/2021", texto(form, R.id.editA_DataNasc));
		assertEquals("Y2", texto(form, R.id.editA_Categoria));
		assertEquals("Y6", texto(form, R.id.editA_Raca));
		assertEquals(R.id.rbutIA_S_Castrado, ((RadioGroup) form.findViewById(R.id.gboxIA_Sexo)).getCheckedRadioButtonId());
		texto(form, R.id.editIA_Brinco, "A1");
		gravar(form);
		assertTrue(aviso().startsWith("O animal não foi salvo."));
		// A refused save leaves the form open with what the user typed.
		assertFalse(form.isFinishing());
	}

	private Activity novo() {
		opcoes.findViewById(R.id.butnOP_IncAnimal).performClick();
		return Telas.abrirProxima(opcoes);
	}

	/** Taps the code field, picks the row with the code in the list that opens, and brings it back. */
	private static void escolher(Activity form, int campo, String codigo) {
		// The click starts the code list for a result; the test opens that list itself and hands
		// its result back with receiveResult, because Robolectric does not deliver results between
		// screens on its own.
		form.findViewById(campo).performClick();
		IntentForResult pedido = shadowOf(form).getNextStartedActivityForResult();
		ListActivity auxiliar = (ListActivity) Telas.abrir(pedido.intent);
		ListView lv = auxiliar.getListView();
		// populateItems creates the child views, so the code labels can be read; index 0 is
		// skipped as the header. If no row matches, nothing is clicked and the list's current
		// result is still passed back.
		shadowOf(lv).populateItems();
		for (int i = 1; i < lv.getChildCount(); i++)
			if (codigo.equals(texto(lv.getChildAt(i).findViewById(R.id.labeCDR_Codigo))))
				shadowOf(lv).performItemClick(i);
		shadowOf(form).receiveResult(pedido.intent, shadowOf(auxiliar).getResultCode(), shadowOf(auxiliar).getResultIntent());
	}

	private ActivityController<? extends Activity> pesquisar(String brinco) {
		opcoes.findViewById(R.id.butnOP_PesAnimal).performClick();
		Activity pesquisa = Telas.abrirProxima(opcoes);
		texto(pesquisa, R.id.editPE_Brinco, brinco);
		pesquisa.findViewById(R.id.butnPE_Prosseguir).performClick();
		// The result screen is built here as a controller rather than through Telas, so the test
		// can drive its pause, resume and destroy.
		return Robolectric.buildActivity(AnimalPesquisaResultado.class, shadowOf(pesquisa).getNextStartedActivity()).setup();
	}

	private static ListView lista(ActivityController<? extends Activity> resultado) {
		ListView lista = ((ListActivity) resultado.get()).getListView();
		// Rows are repopulated on each call, so the count and clicks reflect the adapter after any
		// requery.
		shadowOf(lista).populateItems();
		return lista;
	}

	/** Opens the first animal of the result list (below its two headers). */
	private static Activity abrirLinha(ActivityController<? extends Activity> resultado) {
		shadowOf(lista(resultado)).performItemClick(2);
		return Telas.abrirProxima(resultado.get());
	}

	private static void gravar(Activity form) {
		shadowOf(form).clickMenuItem(R.id.miteOP3Gravar);
	}

	private static String aviso() {
		// Reads the warning label of the most recent dialog; it fails if no dialog with that label
		// has been shown.
		return texto(ShadowDialog.getLatestDialog().findViewById(R.id.labeDOK_Aviso));
	}

	private static void texto(Activity a, int id, String valor) {
		((TextView) a.findViewById(id)).setText(valor);
	}

	private static String texto(Activity a, int id) {
		return texto(a.findViewById(id));
	}

	private static String texto(android.view.View v) {
		return ((TextView) v).getText().toString();
	}
}
