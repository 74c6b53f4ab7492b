/*
 * Search screen for animals: sets the title, and when the continue button is pressed it opens
 * AnimalPesquisaResultado with the typed brinco in the "pbrinco" extra.
 */
package br.com.ralveria.acrmc.animal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.ralveria.acrmc.R;

public class AnimalPesquisa extends Activity {

	
	private EditText editPE_Brinco;
	private String brincoPesquisado;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.animal_pesquisa);
		
		TextView labeCME_Titulo = (TextView) findViewById(R.id.labeCME_Titulo);
		labeCME_Titulo.setText(getString(R.string.strPesquisarAnimais));
		
		editPE_Brinco = (EditText) findViewById(R.id.editPE_Brinco);

		Button butnPE_Prosseguir = (Button) findViewById(R.id.butnPE_Prosseguir);
		butnPE_Prosseguir.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is read at click time, so an empty field is also passed on as an empty
				// "pbrinco" string.
				brincoPesquisado = editPE_Brinco.getText().toString();
				Intent animalPesquisaResultado = new Intent(getBaseContext(), AnimalPesquisaResultado.class);
				animalPesquisaResultado.putExtra("pbrinco", brincoPesquisado);
				startActivity(animalPesquisaResultado);
			}
		});
	}	
}
