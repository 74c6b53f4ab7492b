package br.com.ralveria.acrmc;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import br.com.ralveria.funcoes.RepositorioFuncoes;

// activity Sobre - exibe a versao do aplicativo
public class Sobre extends Activity{
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//configura apresentação do xml
		setContentView(R.layout.sobre);
		
		// Configura label versao
		((TextView) findViewById(R.id.labeSobreVersao)).setText(RepositorioFuncoes.RetornaVersao(this));
	}
}
