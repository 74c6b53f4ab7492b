package br.com.ralveria.acrmc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.robolectric.Robolectric;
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

	/** Taps a button of the last dialog shown and runs what it posted. */
	public static Dialog responder(int idBotao) {
		Dialog dialogo = ShadowDialog.getLatestDialog();
		dialogo.findViewById(idBotao).performClick();
		ShadowLooper.idleMainLooper();
		return dialogo;
	}
}
