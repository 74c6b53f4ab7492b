/*
 * Walks through all eight auxiliary tables from the main menu's auxiliary-register list. In each
 * table, the test adds a code, edits it to a new code, deletes it, and checks the list after each
 * step. A second test checks that a blank or repeated code is refused, and that deleting the only
 * farm brings FAZ1 back. The tabelas list from the setup is shared by every table opening. Each
 * list is a controller, so pause/resume can make it reload after a form closes.
 */
package br.com.ralveria.acrmc.cadastroauxiliar;

import static br.com.ralveria.acrmc.Telas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import br.com.ralveria.acrmc.Opcoes;
import br.com.ralveria.acrmc.R;
import br.com.ralveria.acrmc.Telas;
import br.com.ralveria.acrmc.bd.MeuDBHandler;
import br.com.ralveria.acrmc.bd.sql.CadastroAuxiliarSQL;

/** Job 6: the auxiliary registers, from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class CadastroAuxiliarTest {

	/**
	 * Expected screen titles, where index t-1 matches table t as tapped in the list.
	 */
	private static final String[] TITULOS = {"Fazendas", "Categorias", "Locais", "Lotes",
			"Motivos de apartação", "Raças", "Apontamentos diversos", "Regime alimentar"};

	private ListView tabelas;

	@Before
	public void abrirCadastrosAuxiliares() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Intent intent = new Intent().putExtra("pfaz_cod", "FAZ1").putExtra("pfaz_nome", "Sem nome");
		Opcoes opcoes = Robolectric.buildActivity(Opcoes.class, intent).setup().get();
		opcoes.findViewById(R.id.butnOP_CadAuxiliar).performClick();
		tabelas = Telas.abrirProxima(opcoes).findViewById(R.id.lvieCDA_Lista);
		// Child views are populated once here so that rows can be tapped by position in
		// abrirTabela.
		shadowOf(tabelas).populateItems();
	}

	@Test
	public void incluiEditaEExcluiEmCadaTabela() {
		MeuDBHandler bd = new MeuDBHandler(RuntimeEnvironment.getApplication(), null, null, 1);
		for (int t = 1; t <= 8; t++) {
			ActivityController<? extends Activity> lista = abrirTabela(t);
			assertEquals(TITULOS[t - 1], texto(lista.get().findViewById(R.id.labeCRP_Titulo)));
			Activity form = incluir(lista);
			gravar(form, "N" + t, "Nova " + t);
			assertTrue(form.isFinishing());
			// The new code is checked through the app's SQL, not only on screen.
			assertTrue(new CadastroAuxiliarSQL().isCodigoExiste(bd, t, "N" + t));

			form = abrirCodigo(lista, "N" + t);
			assertEquals("Nova " + t, texto(form.findViewById(R.id.editCAX_Descricao)));
			// Editing changes the code as well as the description, so the next lookup must use E
			// plus the table number.
			gravar(form, "E" + t, "Editada " + t);
			assertTrue(form.isFinishing());

			form = abrirCodigo(lista, "E" + t);
			shadowOf(form).clickMenuItem(R.id.miteOP3Excluir);
			Telas.responder(R.id.btunSN_OP_Sim);
			assertTrue(form.isFinishing());
			// The list reloads on resume; after the delete, linha must find no row with the edited
			// code.
			lista.pause().resume();
			assertNull("tabela " + t, linha(lista, "E" + t));
		}
	}

	@Test
	public void recusaCodigoEmBrancoOuRepetidoENaoDeixaSemFazenda() {
		ActivityController<? extends Activity> fazendas = abrirTabela(1);
		Activity form = incluir(fazendas);
		gravar(form, "", "Sem codigo");
		// A blank code and an existing one such as FAZ1 get the same warning, and the form stays
		// open.
		assertEquals("O código já consta ou está em branco!", texto(ShadowDialog.getLatestDialog().findViewById(R.id.labeDOK_Aviso)));
		gravar(form, "FAZ1", "Repetida");
		assertEquals("O código já consta ou está em branco!", texto(ShadowDialog.getLatestDialog().findViewById(R.id.labeDOK_Aviso)));
		assertFalse(form.isFinishing());

		// exclui a unica fazenda; ao abrir a lista de novo, FAZ1 volta
		form = abrirCodigo(fazendas, "FAZ1");
		shadowOf(form).clickMenuItem(R.id.miteOP3Excluir);
		Telas.responder(R.id.btunSN_OP_Sim);
		assertTrue(form.isFinishing());
		// Opening the farm table again shows FAZ1 with the description "Sem nome".
		View faz1 = linha(abrirTabela(1), "FAZ1");
		assertEquals("Sem nome", texto(faz1.findViewById(R.id.labeCDR_Descricao)));
	}

	/** Taps table t in the list of auxiliary registers (below its header). */
	private ActivityController<? extends Activity> abrirTabela(int t) {
		// Position t works because position 0 is the header, so tables 1 to 8 sit at positions 1
		// to 8.
		shadowOf(tabelas).performItemClick(t);
		Intent intent = shadowOf((Activity) tabelas.getContext()).getNextStartedActivity();
		return Robolectric.buildActivity(CadastroAuxiliarResultado.class, intent).setup();
	}

	private static Activity incluir(ActivityController<? extends Activity> lista) {
		shadowOf(lista.get()).clickMenuItem(R.id.miteOP1Incluir);
		return Telas.abrirProxima(lista.get());
	}

	/** Back on the list (it reloads), taps the row with the code. */
	private static Activity abrirCodigo(ActivityController<? extends Activity> lista, String codigo) {
		lista.pause().resume();
		// The row's parent is the list; linha is called again for the index, since populateItems
		// in that call rebuilds the children.
		ListView lv = (ListView) linha(lista, codigo).getParent();
		shadowOf(lv).performItemClick(lv.indexOfChild(linha(lista, codigo)));
		return Telas.abrirProxima(lista.get());
	}

	private static View linha(ActivityController<? extends Activity> lista, String codigo) {
		ListView lv = lista.get().findViewById(android.R.id.list);
		shadowOf(lv).populateItems();
		// Child 0 is skipped as the header; null is returned when no row shows the code.
		for (int i = 1; i < lv.getChildCount(); i++)
			if (codigo.equals(texto(lv.getChildAt(i).findViewById(R.id.labeCDR_Codigo))))
				return lv.getChildAt(i);
		return null;
	}

	private static void gravar(Activity form, String codigo, String descricao) {
		((TextView) form.findViewById(R.id.editCAX_Codigo)).setText(codigo);
		((TextView) form.findViewById(R.id.editCAX_Descricao)).setText(descricao);
		// Saving uses the options menu item, as a user would, after both fields are typed.
		shadowOf(form).clickMenuItem(R.id.miteOP3Gravar);
	}

}
