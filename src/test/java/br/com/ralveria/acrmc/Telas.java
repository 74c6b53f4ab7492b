package br.com.ralveria.acrmc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.ralveria.acrmc.bd.MeuDBHandler;
import br.com.ralveria.acrmc.bd.sql.AnimalSQL;
import br.com.ralveria.acrmc.entidades.Animal;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Test helpers: what a user does on the screens (open the next screen, answer a dialog). */
public final class Telas {

	private Telas() {
	}

	/** Opens, as the system would, the screen that the given one started last. */
	public static Activity abrirProxima(Activity origem) {
		Intent intent = shadowOf(origem).getNextStartedActivity();
		return abrir(intent);
	}

	public static Activity abrir(Intent intent) {
		try {
			Class<? extends Activity> classe = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(classe, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the main menu of the farm FAZ1 (first run done, Bluetooth on), taps a button and opens the screen it starts. */
	public static Activity menu(int botao) {
		RuntimeEnvironment.getApplication().getSharedPreferences("terminal_acores", 0).edit().putBoolean("firstrun", false).commit();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Intent intent = new Intent().putExtra("pfaz_cod", "FAZ1").putExtra("pfaz_nome", "Sem nome");
		Activity opcoes = Robolectric.buildActivity(Opcoes.class, intent).setup().get();
		opcoes.findViewById(botao).performClick();
		return abrirProxima(opcoes);
	}

	/** Taps a row of a result list and opens the screen it starts. */
	public static Activity abrirLinha(ListActivity lista, int posicao) {
		ListView lv = lista.getListView();
		lv.performItemClick(lv.getAdapter().getView(posicao, null, lv), posicao, lv.getAdapter().getItemId(posicao));
		return abrirProxima(lista);
	}

	/** Taps a button of the last dialog shown and runs what it posted. */
	public static Dialog responder(int idBotao) {
		Dialog dialogo = ShadowDialog.getLatestDialog();
		dialogo.findViewById(idBotao).performClick();
		ShadowLooper.idleMainLooper();
		return dialogo;
	}

	/** Registers an animal of the farm FAZ1 through the app's own SQL; returns its id. */
	public static int animal(MeuDBHandler db, String brinco, String sexo, String regime) {
		Animal a = new Animal();
		a.set_tag("");
		a.set_brinco(brinco);
		a.set_data_nasc("01/01/2020");
		a.set_sexo(sexo);
		a.set_fazenda("FAZ1");
		a.set_regime(regime);
		return new AnimalSQL().incluir_ou_editarAnimal(db, a);
	}

	/** Types a text into a field. */
	public static void escrever(Activity a, int id, String texto) {
		((EditText) a.findViewById(id)).setText(texto);
	}

	public static String texto(Activity a, int id) {
		return texto(a.findViewById(id));
	}

	public static String texto(View v, int id) {
		return texto(v.findViewById(id));
	}

	/** The text a view shows. */
	public static String texto(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Taps "Prosseguir" on a search screen and opens its result list. */
	public static ListActivity prosseguir(Activity pesquisa) {
		pesquisa.findViewById(R.id.butnPP_Prosseguir).performClick();
		return (ListActivity) abrirProxima(pesquisa);
	}
}
