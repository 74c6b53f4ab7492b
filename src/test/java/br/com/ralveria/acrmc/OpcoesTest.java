/*
 * Checks that About shows the manifest's version. It also checks that the menu asks to enable
 * Bluetooth only when it is off. A refusal disables the weighing and exclusion-list buttons, and
 * an acceptance enables them. Destroying the menu turns Bluetooth off again only when that menu
 * had it turned on. The three Bluetooth cases run in one test on the same adapter, so each starts
 * from the state the previous one left.
 */
package br.com.ralveria.acrmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Main menu: About and the Bluetooth request. */
@RunWith(RobolectricTestRunner.class)
public class OpcoesTest {

	/**
	 * getDefaultAdapter returns the shadowed adapter the menu reads, so setEnabled here controls
	 * what Opcoes sees.
	 */
	private final BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();

	/**
	 * setup runs create through resume, so any Bluetooth request has already been started when
	 * this returns.
	 */
	private ActivityController<Opcoes> menu() {
		Intent intent = new Intent().putExtra("pfaz_cod", "FAZ1").putExtra("pfaz_nome", "Sem nome");
		return Robolectric.buildActivity(Opcoes.class, intent).setup();
	}

	@Test
	public void sobreMostraAVersaoDoManifesto() {
		shadowOf(adaptador).setEnabled(true);
		Opcoes opcoes = menu().get();
		opcoes.findViewById(R.id.butnOP_Sobre).performClick();
		// The expected text joins versionName and versionCode, so it changes with every release.
		Activity sobre = Telas.abrirProxima(opcoes);
		// android:versionName="1.0" android:versionCode="1"
		assertEquals("V 1.0/ R 1", ((TextView) sobre.findViewById(R.id.labeSobreVersao)).getText().toString());
	}

	@Test
	public void pedeBluetoothEHabilitaPelaResposta() {
		// ja ligado: nada e pedido, e ao fechar o menu continua ligado
		shadowOf(adaptador).setEnabled(true);
		ActivityController<Opcoes> ligado = menu();
		assertNull(shadowOf(ligado.get()).getNextStartedActivityForResult());
		// Destroying runs the menu's teardown; Bluetooth stays on because this menu did not turn
		// it on.
		ligado.pause().stop().destroy();
		assertTrue(adaptador.isEnabled());

		// desligado, o usuario recusa: pesagem e lista de exclusao desabilitadas
		shadowOf(adaptador).setEnabled(false);
		// The adapter is still off from the line above, so this menu asks to enable it.
		ActivityController<Opcoes> recusa = menu();
		IntentForResult pedido = shadowOf(recusa.get()).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, pedido.intent.getAction());
		shadowOf(recusa.get()).receiveResult(pedido.intent, Activity.RESULT_CANCELED, null);
		assertFalse(recusa.get().findViewById(R.id.butnOP_Pesagem).isEnabled());
		assertFalse(recusa.get().findViewById(R.id.butnOP_ListaExclusaoLiberacao).isEnabled());
		recusa.pause().stop().destroy();

		// desligado, o usuario aceita: habilitadas; ao fechar o menu o Bluetooth volta a desligar
		ActivityController<Opcoes> aceita = menu();
		pedido = shadowOf(aceita.get()).getNextStartedActivityForResult();
		// The adapter is switched on before the result arrives, as the system does when the user
		// accepts.
		shadowOf(adaptador).setEnabled(true);
		shadowOf(aceita.get()).receiveResult(pedido.intent, Activity.RESULT_OK, null);
		assertTrue(aceita.get().findViewById(R.id.butnOP_Pesagem).isEnabled());
		assertTrue(aceita.get().findViewById(R.id.butnOP_ListaExclusaoLiberacao).isEnabled());
		aceita.pause().stop().destroy();
		// Only the menu that got Bluetooth turned on switches it off again on destroy.
		assertFalse(adaptador.isEnabled());
	}
}
