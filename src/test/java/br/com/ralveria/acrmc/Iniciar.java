/*
 * Walks the app's start the way a user would. It finds the launcher activity from the manifest
 * rather than naming it, follows the list it opens for a result, picks a row and hands the result
 * back by hand. It then opens the menu the launcher started and checks its title and farm code. It
 * also prints the menu's buttons to the test output.
 */
package br.com.ralveria.acrmc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start: the launcher from the manifest, the first farm picked, the main menu printed. */
@RunWith(RobolectricTestRunner.class)
public class Iniciar {

	@Test
	public void iniciaNoMenuDaPrimeiraFazenda() throws Exception {
		// setPackage limits the query to this app, and the first match is taken as the launcher.
		Intent lancador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(lancador, 0).get(0);
		// Loading the class by name lets the test follow whatever activity the manifest declares,
		// with no compile-time link to it.
		Class<? extends Activity> classe = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity principal = Robolectric.buildActivity(classe, lancador).setup().get();

		Intent lista = shadowOf(principal).getNextStartedActivityForResult().intent;
		// The list screen's class is read from the intent's component, so the test does not depend
		// on which list the launcher chose.
		Activity fazendas = Robolectric.buildActivity(Class.forName(lista.getComponent().getClassName()).asSubclass(Activity.class), lista).setup().get();
		ListView lv = fazendas.findViewById(android.R.id.list);
		// populateItems lays out the rows so performItemClick has a child to click; position 1 is
		// expected to be farm FAZ1 named "Sem nome".
		shadowOf(lv).populateItems();
		shadowOf(lv).performItemClick(1);
		// Robolectric does not pass results between activities built separately, so the list's
		// result code and intent are delivered to the launcher by hand.
		shadowOf(principal).receiveResult(lista, shadowOf(fazendas).getResultCode(), shadowOf(fazendas).getResultIntent());

		Intent menu = shadowOf(principal).getNextStartedActivity();
		Activity opcoes = Robolectric.buildActivity(Opcoes.class, menu).setup().get();
		TextView titulo = opcoes.findViewById(R.id.labeCRP_Titulo);
		System.out.println("Menu da fazenda " + menu.getStringExtra("pfaz_cod") + ": " + titulo.getText());
		imprimeBotoes(opcoes.getWindow().getDecorView());
		assertEquals("Sem nome", titulo.getText().toString());
		assertEquals("FAZ1", menu.getStringExtra("pfaz_cod"));
	}

	/**
	 * Depth-first walk of the view tree that prints each Button's text, indented under the menu
	 * line.
	 */
	private static void imprimeBotoes(View v) {
		if (v instanceof Button)
			System.out.println("  [" + ((Button) v).getText() + "]");
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				imprimeBotoes(((ViewGroup) v).getChildAt(i));
	}
}
