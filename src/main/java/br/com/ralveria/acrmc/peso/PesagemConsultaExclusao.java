package br.com.ralveria.acrmc.peso;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralveria.acrmc.R;
import br.com.ralveria.acrmc.bd.MeuDBHandler;
import br.com.ralveria.acrmc.bd.sql.PesagemSQL;

/**
 * Shows one weighing passed in by the results list and offers cancel or delete; the fields are
 * only filled, never saved back.
 */
public class PesagemConsultaExclusao extends Activity {

	
	EditText 			editBrinco;
	EditText 			editData;
	EditText 			editPeso;
	EditText 			editRegime;
	private int 		_chave = 0;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.pesagem_consulta_exclusao);                 
        
        //	-	seta o TITULO da janela
        String titulo = getString(R.string.strEditarExcluirPesagem);
        TextView labelTit = (TextView)findViewById(R.id.labeCME_Titulo);
        labelTit.setText(titulo);
        
		//pega as referencias dos OBJETOS EDITAVEIS da tela 
    	editData 			= (EditText)findViewById(R.id.editPEE_Data);
    	editBrinco 			= (EditText)findViewById(R.id.editPEE_Brinco);
    	editPeso 			= (EditText)findViewById(R.id.editPEE_Peso);
    	editRegime 			= (EditText)findViewById(R.id.editPEE_Regime);
    	
  		//pega dentro dos extras as variaveis de pesquisa
  		Bundle extras = getIntent().getExtras();
  		// Row id narrowed from the long "p_id"; the extras keys must match
  		// PesagemPesquisaResultado, and missing extras throw here.
  		_chave	 				= (int)extras.getLong("p_id");
  		String _data			= extras.getString("p_data");
  		String _brinco 			= extras.getString("p_brinco");
  		String _peso 			= extras.getString("p_peso");
  		String _regime 			= extras.getString("p_regime");
  		
  		//setta os objetos editaveis com os dados da pesagem
  		editData.setText(_data);
  		editBrinco.setText(_brinco);
  		editPeso.setText(_peso);
  		editRegime.setText(_regime);
    	
    }
    
    //	-	menu principal da janela
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.cancelar_excluir, menu);
    	return true;
    }
       
    //	-	seleciona uma opcao do menu
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    switch (item.getItemId()){
    case R.id.miteOP2Cancelar:
    	Cancelar();
    	return true;
    case R.id.miteOP2Excluir:
    	Excluir();
    	return true;
    }
    
    return super.onMenuItemSelected(featureId, item);
    }
	
	//	-	cancelar operacao 
	private void Cancelar(){
		finish();
	}

	//	-	excluir o lancamento
	private void Excluir(){
	//cria uma caixa de dialogo
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialogo_sim_nao);
		// The title is a fixed literal here, unlike the string resource used for events.
		dialog.setTitle("Confirma\u00e7\u00e3o");
			
		//pega objetos do layout	
		TextView 	labeSN_Aviso 		= (TextView)dialog.findViewById(R.id.labeSN_Aviso);
		Button 		butnSN_Sim 			= (Button)dialog.findViewById(R.id.btunSN_OP_Sim);
		Button 		butnSN_Nao 			= (Button)dialog.findViewById(R.id.butnSN_OP_Nao);
		labeSN_Aviso.setText(getResources().getText(R.string.strConfirmaExcluir));
		butnSN_Sim.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//Excluindo o registro do BD pelo rowid			
		    	//pegando o acesso ao banco de dados
	    		MeuDBHandler conexao = new MeuDBHandler(getBaseContext(), null, null, 1);
	    		PesagemSQL sql = new PesagemSQL();
    								
				// Success is any result above zero; otherwise the screen stays and an error toast
				// is shown.
				long res = sql.excluirPesagem(conexao, _chave);
				
				if (res > 0){
					//	-	vai para a tela anterior se a exclusao for bem sucedida
					Toast.makeText(getBaseContext(), getResources().getText(R.string.strExcluidoComSucesso) , Toast.LENGTH_SHORT).show();
					// Finishing also removes the dialog, so returning to the list triggers its
					// onResume and a fresh query.
					PesagemConsultaExclusao.this.finish();
				}
				else
					Toast.makeText(getBaseContext(), getResources().getText(R.string.strErroAoExcluir) , Toast.LENGTH_SHORT).show();

	  			
			}
		});
		
		//fecha o dialogo sem excluir
		butnSN_Nao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		//mostra a caixa de dialogo
		dialog.show();
	}
    
}
