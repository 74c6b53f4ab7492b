/*
 * Opens the menu for farm FAZ1 with Bluetooth on and answers its two start-up dialogs. It then
 * clicks each of twelve buttons in turn. For each one it checks the class of the activity started,
 * that its content view was inflated, and closes it. The two arrays are parallel: index i of the
 * button ids pairs with index i of the expected simple class names.
 */
package br.com.ralveria.acrmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every button of the main menu opens its screen, laid out from its resources. */
@RunWith(RobolectricTestRunner.class)
public class MenuPrincipalTest {

	@Test
	public void cadaBotaoAbreSuaTela() {
		// With the adapter on, the menu starts no enable request, which would otherwise be the
		// next started activity.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Intent intent = new Intent().putExtra("pfaz_cod", "FAZ1").putExtra("pfaz_nome", "Sem nome");
		Activity opcoes = Robolectric.buildActivity(Opcoes.class, intent).setup().get();
		Telas.responder(R.id.butnSN_OP_Nao); // first run: no restore
		Telas.responder(R.id.btunDOK_OK);

		int[] botoes = {R.id.butnOP_IncAnimal, R.id.butnOP_PesAnimal, R.id.butnOP_Pesagem, R.id.butnOP_PesPesagem,
				R.id.butnOP_PesqEventos, R.id.butnOP_CadAuxiliar, R.id.butnOP_EnviarDados, R.id.butnOP_EventosReprodutivos,
				R.id.butnOP_ParametrosAplicativo, R.id.butnOP_SessaPesagem, R.id.butnOP_ListaExclusaoLiberacao, R.id.butnOP_Sobre};
		// Both search buttons open the same Pesquisa class.
		String[] telas = {"AnimalInclusaoEdicaoExclusao", "AnimalPesquisa", "PesagemOnLine2", "Pesquisa", "Pesquisa",
				"ListaCadastrosAuxiliares", "EnviarDadosPesquisa", "ListaOpcoesReprodutivas", "PreferenciasAplicativo",
				"SessaoPesagemPesquisa", "ListaDeExclusao", "Sobre"};
		for (int i = 0; i < botoes.length; i++) {
			opcoes.findViewById(botoes[i]).performClick();
			// These two buttons ask a yes/no question before starting their screen, so Yes is
			// pressed first.
			if (botoes[i] == R.id.butnOP_Pesagem || botoes[i] == R.id.butnOP_ListaExclusaoLiberacao)
				Telas.responder(R.id.btunSN_OP_Sim);
			Activity tela = Telas.abrirProxima(opcoes);
			assertEquals(telas[i], tela.getClass().getSimpleName());
			ViewGroup conteudo = tela.findViewById(android.R.id.content);
			// A first child under android.R.id.content shows that the screen set its layout.
			assertNotNull(conteudo.getChildAt(0));
			tela.finish();
		}
	}
}
