/*
 * Robolectric tests that drive the weighing-session screens. A session is added, searched by its
 * opening date, edited, and then given weighings written through PesagemSQL. Three menu items of
 * the session's edit screen then open the plain list, the detailed list and the statistics, which
 * the tests check against numbers traced from the "terminal_acores" preferences. Other tests
 * delete a session under both values of "sessao_pesagem_reg_exc" and check that invalid dates are
 * refused. Session lists put the first row at position 1; weighing lists put their header at 1 and
 * their rows from 2.
 */
package br.com.ralveria.acrmc.peso;

import static br.com.ralveria.acrmc.Telas.abrirLinha;
import static br.com.ralveria.acrmc.Telas.escrever;
import static br.com.ralveria.acrmc.Telas.menu;
import static br.com.ralveria.acrmc.Telas.texto;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import br.com.ralveria.acrmc.R;
import br.com.ralveria.acrmc.Telas;
import br.com.ralveria.acrmc.bd.MeuDBHandler;
import br.com.ralveria.acrmc.bd.sql.PesagemSQL;
import br.com.ralveria.acrmc.entidades.Pesagem;
import br.com.ralveria.acrmc.peso.sessao.SessaoPesagemInclusaoEdicaoExclusao;
import br.com.ralveria.funcoes.RepositorioFuncoes;

/** Job 7: weighing sessions, their plain and detailed lists and their statistics. */
@RunWith(RobolectricTestRunner.class)
public class SessaoPesagemTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private final MeuDBHandler db = new MeuDBHandler(ctx, null, null, 1);

	@Test
	public void incluiPesquisaEditaEMostraPesagensDaSessao() {
		// The slaughter yield is 50%, the arroba price is 300 and the slaughter weight is 450 kg;
		// the detailed list derives its columns from these below.
		ctx.getSharedPreferences("terminal_acores", 0).edit().putFloat("rendimento_carcaca", 50).putFloat("valor_arroba", 300)
				.putFloat("peso_abate", 450).commit();
		Activity pesquisa = menu(R.id.butnOP_SessaPesagem);
		pesquisa.findViewById(R.id.butnPPP_Incluir).performClick();
		Activity inclusao = Telas.abrirProxima(pesquisa);
		escrever(inclusao, R.id.editSPCD_Abertura, RepositorioFuncoes.retornaBRData(-2));
		escrever(inclusao, R.id.editSPCD_Comentario, "Lote A");
		shadowOf(inclusao).clickMenuItem(R.id.miteOP3Gravar);
		assertTrue(inclusao.isFinishing());
		// The session opens 2 days back, so a start 1 day back misses it and a start 3 days back
		// finds it.
		escrever(pesquisa, R.id.editPPP_DataInicial, RepositorioFuncoes.retornaBRData(-1));
		assertNull(resultado(pesquisa).getListAdapter());
		escrever(pesquisa, R.id.editPPP_DataInicial, RepositorioFuncoes.retornaBRData(-3));

		Activity edicao = abrirLinha(resultado(pesquisa), 1);
		assertEquals(RepositorioFuncoes.retornaBRData(-2), texto(edicao, R.id.editSPCD_Abertura));
		assertEquals("Lote A", texto(edicao, R.id.editSPCD_Comentario));
		escrever(edicao, R.id.editSPCD_Fechamento, RepositorioFuncoes.retornaBRData());
		escrever(edicao, R.id.editSPCD_Comentario, "Lote B");
		shadowOf(edicao).clickMenuItem(R.id.miteOP3Gravar);
		ListActivity lista = resultado(pesquisa);
		// One session plus position 0 gives a count of 2.
		assertEquals(2, lista.getListView().getAdapter().getCount());
		assertEquals("Lote B", texto(linha(lista, 1), R.id.labeSPPR_Comentario));
		assertEquals(RepositorioFuncoes.retornaBRData(), texto(linha(lista, 1), R.id.labeSPPR_DataFinalizacao));

		// weighings of the session: a bull that gained 20 kg in 10 days, a cow and a steer
		int sessao = (int) lista.getListView().getAdapter().getItemId(1);
		int boi = animal("B100", "M");
		// This 280 kg weighing goes to session 1 and is then moved 10 days back. The update hits
		// every weighing of the bull, which at this point is only this one, so the 300 kg weighing
		// below keeps today's date.
		pesar(1, boi, 280);
		db.getWritableDatabase().execSQL("update pesagens set data = ? where fg_animal = ?",
				new Object[] { RepositorioFuncoes.RetornaUSData(RepositorioFuncoes.retornaBRData(-10)), boi });
		pesar(sessao, boi, 300);
		pesar(sessao, animal("B200", "F"), 250);
		pesar(sessao, animal("B300", "C"), 400);
		edicao = abrirLinha(lista, 1);

		shadowOf(edicao).clickMenuItem(SessaoPesagemInclusaoEdicaoExclusao.MENU_ADD1);
		ListActivity padrao = (ListActivity) Telas.abrirProxima(edicao);
		// The session holds B100 300, B200 and B300, giving 3 rows + 2 = 5; the 280 kg weighing
		// belongs to session 1.
		assertEquals(5, padrao.getListView().getAdapter().getCount());
		assertEquals("B100 300.0", texto(linha(padrao, 2), R.id.labePPR_Brinco) + " " + texto(linha(padrao, 2), R.id.labePPR_Peso));

		// GPD (300-280)/10 = 2; arrobas 300/15 = 20; yield 20*50% = 10; value 10*300 = 3000; days (450-300)/2 = 75
		shadowOf(edicao).clickMenuItem(SessaoPesagemInclusaoEdicaoExclusao.MENU_ADD2);
		ListActivity detalhado = (ListActivity) Telas.abrirProxima(edicao);
		assertEquals("B100 M 300.00 2.00 20.00 10.00 3000.00 75.00", detalhe(linha(detalhado, 2)));
		// no earlier weighing: no gain, no days; arrobas 250/15 = 16.67, yield 8.33, value 2500
		assertEquals("B200 F 250.00 0.00 16.67 8.33 2500.00 0.00", detalhe(linha(detalhado, 3)));
		// price by live weight: 300 kg * 9.5 = 2850
		ctx.getSharedPreferences("terminal_acores", 0).edit().putString("peso_expresso_em", "peso_vivo").putFloat("valor_peso_vivo", 9.5f).commit();
		shadowOf(edicao).clickMenuItem(SessaoPesagemInclusaoEdicaoExclusao.MENU_ADD2);
		// The live-weight preference switches the value column to weight times price per kg.
		assertEquals("2850.00", texto(linha((ListActivity) Telas.abrirProxima(edicao), 2), R.id.labePPD_RendMoeda));

		// a weighing whose animal was deleted stays, outside the F, M and C groups
		pesar(sessao, animal("B400", "M"), 500);
		db.getWritableDatabase().execSQL("delete from animais where brinco = ?", new Object[] { "B400" });
		shadowOf(edicao).clickMenuItem(SessaoPesagemInclusaoEdicaoExclusao.MENU_ADD3);
		// The statistics list skips position 0, and an empty line separates its groups.
		ListView estatisticas = Telas.abrirProxima(edicao).findViewById(R.id.lvieCDA_Lista);
		StringBuilder linhas = new StringBuilder();
		for (int i = 1; i < estatisticas.getAdapter().getCount(); i++)
			linhas.append(texto(estatisticas.getAdapter().getView(i, null, estatisticas), R.id.labeCDA_Item)).append('|');
		// The totals count 3 animals with 300 + 250 + 400 = 950 kg, leaving out the 500 kg of the
		// deleted B400; the mean is 950 / 3 = 316.67, shown as 316.7.
		assertEquals("Total de animais: 3|Total de machos: 1|Total de fêmeas: 1|Total de castrados: 1||"
				+ "Peso total: 950.0|Peso dos machos: 300.0|Peso das fêmeas: 250.0|Peso dos castrados: 400.0||"
				+ "Média: 316.7|Média dos machos: 300.0|Média das fêmeas: 250.0|Média dos castrados: 400.0|", linhas.toString());

		// newest opening first, by the stored date and not by its dd/mm/yyyy text
		db.getWritableDatabase().execSQL("insert into sessao_pesagem(data_abertura) values (?), (?)", new Object[] { "2010-10-19", "2010-12-13" });
		escrever(pesquisa, R.id.editPPP_DataInicial, "01/10/2010");
		escrever(pesquisa, R.id.editPPP_DataFinal, "31/12/2010");
		assertEquals("13/12/2010", texto(linha(resultado(pesquisa), 1), R.id.labeSPPR_DataAbertura));
	}

	@Test
	public void excluirSessaoGuardaPesagensNaSessao1OuAsExcluiConformeAPreferencia() {
		int boi = animal("B1", "M");
		// The same bull is weighed in a new session on each pass, first keeping weighings on
		// session delete and then deleting them.
		for (boolean excluirPesagens : new boolean[] { false, true }) {
			ctx.getSharedPreferences("terminal_acores", 0).edit().putBoolean("sessao_pesagem_reg_exc", excluirPesagens).commit();
			Activity pesquisa = menu(R.id.butnOP_SessaPesagem);
			pesquisa.findViewById(R.id.butnPPP_Incluir).performClick();
			Activity inclusao = Telas.abrirProxima(pesquisa);
			shadowOf(inclusao).clickMenuItem(R.id.miteOP3Gravar);
			ListActivity lista = resultado(pesquisa);
			int id = pesar((int) lista.getListView().getAdapter().getItemId(1), boi, 300);

			Activity edicao = abrirLinha(lista, 1);
			shadowOf(edicao).clickMenuItem(R.id.miteOP3Excluir);
			Telas.responder(R.id.btunSN_OP_Sim);
			assertTrue(edicao.isFinishing());
			getInstrumentation().callActivityOnResume(lista);
			// The deleted session was the only one, so both the resumed list and a fresh search
			// come back without an adapter.
			assertNull(lista.getListAdapter());
			assertNull(resultado(pesquisa).getListAdapter());
			Cursor c = db.getReadableDatabase().rawQuery("select fg_sessao from pesagens where _id = ?",
					new String[] { String.valueOf(id) });
			// When "sessao_pesagem_reg_exc" is false, the weighing survives and is moved to
			// session 1; when it is true, the weighing is gone.
			assertEquals(excluirPesagens ? 0 : 1, c.getCount());
			if (c.moveToFirst())
				assertEquals(1, c.getInt(0));
			c.close();
		}
	}

	@Test
	public void datasInvalidasSaoRecusadas() {
		Activity pesquisa = menu(R.id.butnOP_SessaPesagem);
		// February 31 is refused by the search.
		escrever(pesquisa, R.id.editPPP_DataInicial, "31/02/2024");
		pesquisa.findViewById(R.id.butnPPP_Prosseguir).performClick();
		assertEquals("Alguma data informada está inválida!", texto(ShadowDialog.getLatestDialog().findViewById(R.id.labeDOK_Aviso)));
		assertNull(shadowOf(pesquisa).getNextStartedActivity());

		pesquisa.findViewById(R.id.butnPPP_Incluir).performClick();
		Activity inclusao = Telas.abrirProxima(pesquisa);
		// The same date in the closing field is refused on save, and the add screen stays open.
		escrever(inclusao, R.id.editSPCD_Fechamento, "31/02/2024");
		shadowOf(inclusao).clickMenuItem(R.id.miteOP3Gravar);
		assertEquals("Alguma data informada está inválida!", texto(ShadowDialog.getLatestDialog().findViewById(R.id.labeDOK_Aviso)));
		assertTrue(!inclusao.isFinishing());
	}


	private ListActivity resultado(Activity pesquisa) {
		pesquisa.findViewById(R.id.butnPPP_Prosseguir).performClick();
		// Clicks Prosseguir and returns the list activity it started.
		return (ListActivity) Telas.abrirProxima(pesquisa);
	}


	private static View linha(ListActivity lista, int posicao) {
		ListAdapter adapter = lista.getListView().getAdapter();
		// Builds the row view at that position with no view to recycle.
		return adapter.getView(posicao, null, lista.getListView());
	}

	private static String detalhe(View v) {
		// The eight columns of the detailed row, joined by single spaces in this order.
		int[] ids = { R.id.labePPD_Brinco, R.id.labePPD_Sexo, R.id.labePPD_PesoKg, R.id.labePPD_GPDKg, R.id.labePPD_PesoArroba,
				R.id.labePPD_RendArroba, R.id.labePPD_RendMoeda, R.id.labePPD_DiasParaAbate };
		StringBuilder s = new StringBuilder();
		for (int id : ids)
			s.append(s.length() > 0 ? " " : "").append(texto(v, id));
		return s.toString();
	}

	private int animal(String brinco, String sexo) {
		return Telas.animal(db, brinco, sexo, null);
	}

	/**
	 * Returns the _id of the new weighing.
	 */
	private int pesar(int sessao, int animal, float peso) {
		Pesagem p = new Pesagem();
		p.set_fg_sessao(sessao);
		p.set_fg_animal(animal);
		p.set_peso(peso);
		return new PesagemSQL().incluir_pesagem(db, p);
	}
}
