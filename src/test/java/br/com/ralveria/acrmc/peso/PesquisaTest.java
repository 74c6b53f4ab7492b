/*
 * Robolectric tests that drive the weighing search and the event search from the main menu. Each
 * test writes rows straight into the app's database through PesagemSQL, EventosSQL or SQL, and
 * moves some of them 40 days back. It then fills the search screen, reads the list back through
 * its adapter, opens a row in its own screen and deletes it through the yes/no dialog. In these
 * lists the column header sits at position 1 and the data rows start at position 2, so every count
 * below is the number of rows plus two.
 */
package br.com.ralveria.acrmc.peso;

import static br.com.ralveria.acrmc.Telas.abrirLinha;
import static br.com.ralveria.acrmc.Telas.escrever;
import static br.com.ralveria.acrmc.Telas.menu;
import static br.com.ralveria.acrmc.Telas.prosseguir;
import static br.com.ralveria.acrmc.Telas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.ralveria.acrmc.R;
import br.com.ralveria.acrmc.Telas;
import br.com.ralveria.acrmc.bd.MeuDBHandler;
import br.com.ralveria.acrmc.bd.sql.EventosSQL;
import br.com.ralveria.acrmc.bd.sql.PesagemSQL;
import br.com.ralveria.acrmc.entidades.Evento;
import br.com.ralveria.acrmc.entidades.Pesagem;
import br.com.ralveria.funcoes.RepositorioFuncoes;

/** Jobs 8 and 9: weighings and notes found by brinco prefix and period, opened and deleted. */
@RunWith(RobolectricTestRunner.class)
public class PesquisaTest {

	/**
	 * Robolectric gives each test a fresh application, so each test instance starts on an empty
	 * database opened through MeuDBHandler.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final MeuDBHandler db = new MeuDBHandler(ctx, null, null, 1);

	@Test
	public void pesagensPorBrincoEPeriodoAbremEExcluem() {
		int a10 = animal("A10");
		Pesagem p = new Pesagem();
		p.set_fg_sessao(1);
		p.set_fg_animal(a10);
		p.set_peso(290);
		// The 290 kg weighing is moved 40 days back, so the default period leaves it out and only
		// a start 45 days back brings it in.
		antiga("pesagens", new PesagemSQL().incluir_pesagem(db, p));
		// The same Pesagem object is changed and inserted again, so each incluir_pesagem call adds
		// another row with the new weight, regime or animal.
		p.set_peso(310.5f);
		p.set_regime("PAST");
		new PesagemSQL().incluir_pesagem(db, p);
		p.set_fg_animal(animal("A11"));
		new PesagemSQL().incluir_pesagem(db, p);
		p.set_fg_animal(animal("X20"));
		new PesagemSQL().incluir_pesagem(db, p);

		Activity pesquisa = menu(R.id.butnOP_PesPesagem);
		assertEquals("Pesquisar pesagens", texto(pesquisa.findViewById(R.id.incPP_Cabecario), R.id.labeCME_Titulo));
		// The weighing search offers no add button.
		assertEquals(View.INVISIBLE, pesquisa.findViewById(R.id.butnPP_Incluir).getVisibility());
		// The prefix "A1" matches A10 and A11 but not X20.
		escrever(pesquisa, R.id.editPP_Brinco, "A1");
		ListActivity lista = prosseguir(pesquisa);
		assertEquals("Data Brinco Peso Regime|" + hoje() + " A10 310.5 PAST|" + hoje() + " A11 310.5 PAST|", linhas(lista));
		escrever(pesquisa, R.id.editPP_DataInicial, RepositorioFuncoes.retornaBRData(-45));
		// With the start 45 days back, A10 290, A10 310.5 and A11 310.5 match, giving 3 rows + 2 =
		// 5.
		assertEquals(5, prosseguir(pesquisa).getListView().getAdapter().getCount());

		// The row is opened from the list of the default period, where position 2 is the A10 310.5
		// PAST weighing.
		Activity consulta = abrirLinha(lista, 2);
		assertEquals(hoje() + " A10 310.5 PAST", texto(consulta, R.id.editPEE_Data) + " " + texto(consulta, R.id.editPEE_Brinco)
				+ " " + texto(consulta, R.id.editPEE_Peso) + " " + texto(consulta, R.id.editPEE_Regime));
		shadowOf(consulta).clickMenuItem(R.id.miteOP2Excluir);
		Telas.responder(R.id.btunSN_OP_Sim);
		assertTrue(consulta.isFinishing());
		// Deleting one of the three rows leaves 2 rows + 2 = 4.
		assertEquals(4, prosseguir(pesquisa).getListView().getAdapter().getCount());

		escrever(pesquisa, R.id.editPP_Brinco, "X2");
		// "X2" matches only X20, so deleting that single row leaves the list without an adapter.
		assertNull(excluirUltima(prosseguir(pesquisa)).getListAdapter());
	}

	@Test
	public void eventosPorBrincoEPeriodoAbremEExcluem() {
		int a10 = animal("A10");
		// The VERM note is dated 40 days back; the default period shows only the VAC1 of A10, and
		// X20 fails the prefix "A".
		antiga("apontamentos_diversos", new EventosSQL().incluir_evento(db, new Evento(0, a10, null, "VERM")));
		new EventosSQL().incluir_evento(db, new Evento(0, a10, null, "VAC1"));
		new EventosSQL().incluir_evento(db, new Evento(0, animal("X20"), null, "VAC1"));

		Activity pesquisa = menu(R.id.butnOP_PesqEventos);
		assertEquals("Pesquisar eventos", texto(pesquisa.findViewById(R.id.incPP_Cabecario), R.id.labeCME_Titulo));
		escrever(pesquisa, R.id.editPP_Brinco, "A");
		ListActivity lista = prosseguir(pesquisa);
		assertEquals("Data Brinco Evento |" + hoje() + " A10 VAC1 |", linhas(lista));
		escrever(pesquisa, R.id.editPP_DataInicial, RepositorioFuncoes.retornaBRData(-45));
		// With the wider period, A10 VERM and A10 VAC1 match: 2 rows + 2 = 4.
		assertEquals(4, prosseguir(pesquisa).getListView().getAdapter().getCount());

		Activity consulta = abrirLinha(lista, 2);
		// The shared open screen relabels its weight field as "Evento" for notes.
		assertEquals("Evento", texto(consulta, R.id.labePEE_Peso));
		assertEquals(hoje() + " A10 VAC1", texto(consulta, R.id.editPEE_Data) + " " + texto(consulta, R.id.editPEE_Brinco)
				+ " " + texto(consulta, R.id.editPEE_Peso));
		// The default-period list holds only A10 VAC1, so deleting it empties that list.
		assertNull(excluirUltima(lista).getListAdapter());
		assertEquals(3, prosseguir(pesquisa).getListView().getAdapter().getCount());
	}

	@Test
	public void muitosEventosAbremAteOUltimo() {
		// The date goes through RetornaUSData, in the same way antiga writes dates, so the bulk
		// rows carry today's date as the app stores it.
		Object[] nota = { animal("A10"), RepositorioFuncoes.RetornaUSData(hoje()) };
		// A recursive CTE inserts 40000 VAC1 notes for A10 in one statement.
		db.getWritableDatabase().execSQL("with recursive n(i) as (select 1 union all select i + 1 from n where i < 40000)"
				+ " insert into apontamentos_diversos (fg_animal, data, apontamento) select ?, ?, 'VAC1' from n", nota);
		ListActivity lista = prosseguir(menu(R.id.butnOP_PesqEventos));
		// With 40000 rows plus positions 0 and 1, the last position is 40001, which the assertion
		// bounds from below.
		int ultima = lista.getListView().getAdapter().getCount() - 1;
		assertTrue(ultima >= 40000);
		assertEquals("A10", texto(abrirLinha(lista, ultima), R.id.editPEE_Brinco));
	}

	@Test
	public void dataInvalidaERecusadaENadaEncontradoAvisa() {
		Activity pesquisa = menu(R.id.butnOP_PesqEventos);
		// Day 32 is no valid date, so Prosseguir shows the warning dialog and starts no list.
		escrever(pesquisa, R.id.editPP_DataFinal, "32/01/2024");
		pesquisa.findViewById(R.id.butnPP_Prosseguir).performClick();
		assertEquals("Alguma data informada está inválida!", texto(ShadowDialog.getLatestDialog().findViewById(R.id.labeDOK_Aviso)));
		assertNull(shadowOf(pesquisa).getNextStartedActivity());
		escrever(pesquisa, R.id.editPP_DataFinal, hoje());
		// With a valid date and no notes in the database, the list gets no adapter and a toast
		// says nothing was found.
		assertNull(prosseguir(pesquisa).getListAdapter());
		assertEquals("Nenhum evento encontrado!", ShadowToast.getTextOfLatestToast());
	}


	/** The column header and rows as shown: date, brinco, weight/note, regime. */
	private static String linhas(ListActivity lista) {
		ListView lv = lista.getListView();
		StringBuilder s = new StringBuilder();
		// The loop starts at 1, so it yields the column header followed by the data rows. Notes
		// have an empty regime, which leaves the trailing space in "VAC1 |".
		for (int i = 1; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			s.append(texto(v, R.id.labePPR_Data) + " " + texto(v, R.id.labePPR_Brinco) + " " + texto(v, R.id.labePPR_Peso) + " "
					+ texto(v, R.id.labePPR_Regime) + "|");
		}
		return s.toString();
	}


	/** Deletes the list's first row from its screen and comes back to the list. */
	private static ListActivity excluirUltima(ListActivity lista) {
		// Position 2 is the first data row.
		Activity consulta = abrirLinha(lista, 2);
		shadowOf(consulta).clickMenuItem(R.id.miteOP2Excluir);
		Telas.responder(R.id.btunSN_OP_Sim);
		assertTrue(consulta.isFinishing());
		// Resuming the list makes it re-query, so a caller can check for a null adapter once the
		// only row is gone.
		getInstrumentation().callActivityOnResume(lista);
		return lista;
	}

	private static String hoje() {
		return RepositorioFuncoes.retornaBRData();
	}

	private int animal(String brinco) {
		// The animal is registered as "M"; the returned id is what the weighings and notes point
		// to.
		return Telas.animal(db, brinco, "M", null);
	}

	/** Dates a row 40 days back (the app's SQL always stores today). */
	private void antiga(String tabela, int id) {
		// The table name is pasted into the SQL, and id is the _id the insert returned. The date
		// is today minus 40 days, converted from dd/mm/yyyy with RetornaUSData.
		db.getWritableDatabase().execSQL("update " + tabela + " set data = ? where _id = ?",
				new Object[] { RepositorioFuncoes.RetornaUSData(RepositorioFuncoes.retornaBRData(-40)), id });
	}
}
