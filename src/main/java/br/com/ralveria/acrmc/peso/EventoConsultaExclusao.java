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
import br.com.ralveria.acrmc.bd.sql.EventosSQL;

/**
 * Shows one event passed in by the results list and lets the user cancel or delete it; nothing
 * here writes edits back, so the fields only display what arrived in the extras.
 */
public class EventoConsultaExclusao extends Activity{

	EditText 			editBrinco;
	EditText 			editData;
	EditText 			editEvento;
	/**
	 * Row id of the event to delete, narrowed from the long sent as "p_id"; ids above
	 * Integer.MAX_VALUE would wrap.
	 */
	private int 		_chave;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.pesagem_consulta_exclusao);                 
        
        //	-	seta o TITULO da janela
        String titulo = getString(R.string.strConsultarExcluirEvento);
        TextView labelTit = (TextView)findViewById(R.id.labeCME_Titulo);
        labelTit.setText(titulo);
        
		//pega as referencias dos OBJETOS EDITAVEIS da tela 
    	editData 			= (EditText)findViewById(R.id.editPEE_Data);
    	editBrinco 			= (EditText)findViewById(R.id.editPEE_Brinco);
    	// The weight field of the shared layout is reused to show the event text, and its label is
    	// renamed below to match.
    	editEvento 			= (EditText)findViewById(R.id.editPEE_Peso);
    	
    	//pega a referencia para a label de evento
    	TextView labelAux 	= (TextView)findViewById(R.id.labePEE_Peso);
    	labelAux.setText(getResources().getString(R.string.strEvento));
    	
  		//pega dentro dos extras as variaveis de pesquisa
  		Bundle extras = getIntent().getExtras();
  		// The keys "p_id", "p_data", "p_brinco" and "p_apontamento" must match what
  		// EventosPesquisaResultado puts in the intent; with no extras at all this line throws.
  		_chave	 				= (int)extras.getLong("p_id");
  		String _data			= extras.getString("p_data");
  		String _brinco 			= extras.getString("p_brinco");
  		String _evento 			= extras.getString("p_apontamento");
  		
  		//setta os objetos editaveis com os dados dos eventos
  		editData.setText(_data);
  		editBrinco.setText(_brinco);
  		editEvento.setText(_evento);
    	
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
    
	//	-	excluir o lancamento
	private void Excluir(){
	//cria uma caixa de dialogo
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialogo_sim_nao);
		dialog.setTitle(getResources().getString(R.string.strConfirmacao));
			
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
	    		EventosSQL sql = new EventosSQL();
    								
				// A result above zero is taken as success; zero or less keeps the screen open and
				// shows the error toast.
				long res = sql.excluirEvento(conexao, _chave);
				
				if (res > 0){
					//	-	vai para a tela anterior se a exclusao for bem sucedida
					Toast.makeText(getBaseContext(), getResources().getText(R.string.strExcluidoComSucesso) , Toast.LENGTH_SHORT).show();
	  				// The dialog is not dismissed first; finishing the activity takes it down with
	  				// the window.
	  				EventoConsultaExclusao.this.finish();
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
    
	//	-	cancelar operacao 
	private void Cancelar(){
		finish();
	}  

}
