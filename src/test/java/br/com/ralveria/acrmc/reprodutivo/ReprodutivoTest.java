/*
 * Robolectric tests for the three reproductive options: covering/insemination, diagnosis and
 * calving/abortion. The parallel arrays are indexed by option k (0, 1, 2), so each test loops over
 * k and reaches the option's search through the main menu. The first test adds records for two
 * cows and searches by period and brinco prefix. It then opens a record and checks the type kept,
 * deletes it, and checks that the list's cursor is closed after a requery and after destroy. The
 * second test checks the warnings shown when saving with an unknown cow, a male as cow, a female
 * as bull or an invalid date.
 */
package br.com.ralveria.acrmc.reprodutivo;

import static br.com.ralveria.acrmc.Telas.escrever;
import static br.com.ralveria.acrmc.Telas.prosseguir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import br.com.ralveria.acrmc.R;
import br.com.ralveria.acrmc.Telas;
import br.com.ralveria.acrmc.bd.MeuDBHandler;
import br.com.ralveria.funcoes.RepositorioFuncoes;

/** Job 10: covering/insemination, diagnosis and calving/abortion of registered animals. */
@RunWith(RobolectricTestRunner.class)
public class ReprodutivoTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	// per option (covering, diagnosis, calving): title, fields and buttons of the add and the open screens, row shown
	private static final String[] TITULOS = { "Pesquisar coberturas", "Pesquisar diagnósticos", "Pesquisar partos" };
	private static final int[] DATA = { R.id.editRCO_Data, R.id.editRDI_Data, R.id.editRPA_Data };
	private static final int[] VACA = { R.id.editRCO_Vaca, R.id.editRDI_Vaca, R.id.editRPA_Vaca };
	private static final int[] TIPO = { R.id.rbutRCO_T_Inseminacao, R.id.rbutRDI_T_Vazia, R.id.rbutRPA_T_Aborto };
	private static final int[] TIPO_ABERTO = { R.id.rbutRCC_T_Inseminacao, R.id.rbutRDC_T_Vazia, R.id.rbutRPC_T_Aborto };
	private static final int[] VACA_ABERTA = { R.id.editRCC_Vaca, R.id.editRDC_Vaca, R.id.editRPC_Vaca };
	/**
	 * The %s takes the record's date. A diagnosis has no bull, which leaves the two spaces before
	 * VAZ.
	 */
	private static final String[] LINHAS = { "Data Vaca Touro/Tipo Cob/Ins|%s V1 T1 INS|", "Data Vaca Touro/Tipo Diag.|%s V1  VAZ|",
			"Data Vaca Touro/Tipo Sexo|%s V1 ABO F|" };

	@Test
	public void incluiPesquisaPorPeriodoEVacaAbreComOTipoEExclui() {
		animal("V1", "F");
		animal("T1", "M");
		animal("W1", "F");
		String data = RepositorioFuncoes.retornaBRData(-10);
		// Each option gets a record for W1 and one for V1, dated 10 days back; the covering uses
		// bull T1, and the calving is an abortion of a female.
		for (int k = 0; k < 3; k++) {
			Activity pesquisa = opcao(k);
			assertEquals(TITULOS[k], ((TextView) pesquisa.findViewById(R.id.incPP_Cabecario).findViewById(R.id.labeCME_Titulo)).getText().toString());
			for (String vaca : new String[] { "W1", "V1" }) {
				Activity inclusao = incluir(pesquisa, k, vaca);
				escrever(inclusao, DATA[k], data);
				if (k == 0)
					escrever(inclusao, R.id.editRCO_Touro, "T1");
				((RadioButton) inclusao.findViewById(TIPO[k])).setChecked(true);
				if (k == 2)
					((RadioButton) inclusao.findViewById(R.id.rbutRPA_S_Femea)).setChecked(true);
				shadowOf(inclusao).clickMenuItem(R.id.miteOP3Gravar);
				assertTrue(inclusao.isFinishing());
			}

			escrever(pesquisa, R.id.editPP_Brinco, "V");
			// The records lie 10 days back, outside the default period, so the first search finds
			// nothing.
			assertNull(prosseguir(pesquisa).getListAdapter());
			escrever(pesquisa, R.id.editPP_DataInicial, RepositorioFuncoes.retornaBRData(-15));
			// A start 15 days back and the prefix "V" find only V1's record.
			ListActivity lista = prosseguir(pesquisa);
			assertEquals(String.format(LINHAS[k], data), linhas(lista));

			// The adapter's item at position 0 is taken as its Cursor, so a later check can see
			// whether that cursor was closed.
			Cursor antes = (Cursor) lista.getListAdapter().getItem(0);
			Activity aberta = Telas.abrirLinha(lista, 2);
			assertEquals("V1", ((TextView) aberta.findViewById(VACA_ABERTA[k])).getText().toString());
			assertTrue(((RadioButton) aberta.findViewById(TIPO_ABERTO[k])).isChecked());
			if (k == 2)
				assertTrue(((RadioButton) aberta.findViewById(R.id.rbutRPC_S_Femea)).isChecked());
			shadowOf(aberta).clickMenuItem(R.id.miteOP3Excluir);
			Telas.responder(R.id.btunSN_OP_Sim);
			assertTrue(aberta.isFinishing());
			getInstrumentation().callActivityOnResume(lista);
			// After the delete, the resume re-queries. The list had only V1's record, so it loses
			// its adapter and the earlier cursor must be closed.
			assertNull(lista.getListAdapter());
			assertTrue(antes.isClosed());
			escrever(pesquisa, R.id.editPP_Brinco, "W");
			lista = prosseguir(pesquisa);
			// W1's record gives 1 row + 2 = 3.
			assertEquals(3, lista.getListView().getAdapter().getCount());
			Cursor ultimo = (Cursor) lista.getListAdapter().getItem(0);
			// Destroying the list must close its current cursor.
			getInstrumentation().callActivityOnDestroy(lista);
			assertTrue(ultimo.isClosed());
		}
	}

	@Test
	public void vacaDesconhecidaTouroFemeaEDataInvalidaSaoRecusados() {
		animal("V1", "F");
		animal("M2", "M");
		for (int k = 0; k < 3; k++) {
			Activity pesquisa = opcao(k);
			// For covering the cow field gets M2, a registered male; the other options get ZZ,
			// which is not registered. All of them expect the "Vaca" warning.
			Activity inclusao = incluir(pesquisa, k, k == 0 ? "M2" : "ZZ");
			assertRecusa(inclusao, "Não consta:\nVaca");
			escrever(inclusao, VACA[k], "V1");
			// February 30 is refused with the format warning.
			escrever(inclusao, DATA[k], "30/02/2024");
			assertRecusa(inclusao, "Data inválida! Use o formato dd/mm/aaaa.");
		}
		Activity inclusao = incluir(opcao(0), 0, "V1");
		// V1 is a registered female, so as bull it is refused with the "Touro" warning.
		escrever(inclusao, R.id.editRCO_Touro, "V1");
		assertRecusa(inclusao, "Não consta:\nTouro");
	}

	private static void assertRecusa(Activity inclusao, String aviso) {
		// Saving must show the warning dialog with the given text and keep the add screen open.
		shadowOf(inclusao).clickMenuItem(R.id.miteOP3Gravar);
		assertEquals(aviso, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.labeDOK_Aviso)).getText().toString());
		assertFalse(inclusao.isFinishing());
	}

	/** Main menu -> reproductive options -> the search of option k. */
	private static Activity opcao(int k) {
		Activity lista = Telas.menu(R.id.butnOP_EventosReprodutivos);
		ListView lv = lista.findViewById(R.id.lvieCDA_Lista);
		// Option k sits at position k + 1 of the menu's list, and the click passes the same number
		// as position and id.
		lv.performItemClick(lv.getAdapter().getView(k + 1, null, lv), k + 1, k + 1);
		return Telas.abrirProxima(lista);
	}

	private static Activity incluir(Activity pesquisa, int k, String vaca) {
		// Opens the add screen and fills the cow field with the brinco given.
		pesquisa.findViewById(R.id.butnPP_Incluir).performClick();
		Activity inclusao = Telas.abrirProxima(pesquisa);
		escrever(inclusao, VACA[k], vaca);
		return inclusao;
	}

	/** The column header and the rows as shown. */
	private static String linhas(ListActivity lista) {
		ListView lv = lista.getListView();
		StringBuilder s = new StringBuilder();
		for (int i = 1; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			// Each row gives four columns joined by spaces, with "|" after the last one.
			for (int id : new int[] { R.id.labeRPR_Data, R.id.labeRPR_Vaca, R.id.labeRPR_CustomC2, R.id.labeRPR_CustomC3 })
				s.append(((TextView) v.findViewById(id)).getText()).append(id == R.id.labeRPR_CustomC3 ? "|" : " ");
		}
		return s.toString();
	}

	private void animal(String brinco, String sexo) {
		// Opens its own MeuDBHandler on each call, as this class keeps no handler field.
		Telas.animal(new MeuDBHandler(ctx, null, null, 1), brinco, sexo, null);
	}
}
