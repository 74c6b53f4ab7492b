/*
 * Shows statistics for one weighing session as a fixed list of "label: value" rows. onCreate reads
 * the session key from the "sessao_pesagem" extra and has SessaoPesagemSQL.gerarEstatisticas build
 * an Estatisticas object. It then walks an array of string resource ids: each nonzero id becomes a
 * row whose label is that string and whose value comes from retornaDado, and each 0 becomes an
 * empty separator row. The rows feed a SimpleAdapter on a ListView topped by a header view.
 * retornaDado reads the estatisticas field, so it can only run after that field is set.
 */
package br.com.ralveria.acrmc.peso.sessao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import br.com.ralveria.acrmc.R;
import br.com.ralveria.acrmc.bd.MeuDBHandler;
import br.com.ralveria.acrmc.bd.sql.SessaoPesagemSQL;
import br.com.ralveria.acrmc.entidades.Estatisticas;
import br.com.ralveria.funcoes.RepositorioFuncoes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The header is inflated with a null parent, which is what this lint suppression covers.
 */
@SuppressLint("InflateParams")
public class SessaoPesagemEstatisticas extends Activity {
	
	/**
	 * Tag for the Log call in onCreate.
	 */
	private static final String LogClasse =  "SessaoPesagemEstatisticas.class";
	private ListView lvieEstatisticas;
	private Estatisticas estatisticas;
	/**
	 * Session key. It stays 0 unless the extra holds a positive value.
	 */
	private int _chave=0;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.listview_base);
	    Bundle b = getIntent().getExtras();
	    // Only positive values replace the default. A missing key reads as 0, so 0 is what gets
	    // passed to gerarEstatisticas.
	    if (b.getInt("sessao_pesagem")>0)
	    	_chave = b.getInt("sessao_pesagem");
	    
	    Log.i(LogClasse ,"Sessao -> " + String.valueOf(_chave));
	    
	    MeuDBHandler dbHandler = null;	
		dbHandler = new MeuDBHandler(getBaseContext(), null, null, 1);
		
		// Statistics are computed once, when the screen is created. The rows built below are fixed
		// snapshots of them.
		estatisticas = new SessaoPesagemSQL().gerarEstatisticas(dbHandler, _chave);
		
		// obtem a listview
	    lvieEstatisticas = (ListView) findViewById(R.id.lvieCDA_Lista);
	    
        // For the adapter, specify which columns go into which views
        String[] fromColumns = {"rowid","campo"};
        // Position i of fromColumns fills view toViews[i]: "rowid" goes into labeCDA_ID and
        // "campo" into labeCDA_Item.
        int[] toViews = {R.id.labeCDA_ID,
        		R.id.labeCDA_Item
        		};
		
		List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> hm = null;
		int iCont=0;
		// entradas com 0 geram linhas em branco de separacao
		int[] toTelas = {R.string.strTotalAnimais,
        		R.string.strTotalMachos,
        		R.string.strTotalFemeas,
        		R.string.strTotalCastrados,		
        		0,
        		R.string.strPesoTotal,
        		R.string.strPesoMachos,
        		R.string.strPesoFemeas,
        		R.string.strPesoCastrados,		
        		0,
        		R.string.strMedia,
        		R.string.strMediaMachos,
        		R.string.strMediaFemeas,
        		R.string.strMediaCastrados
        		};			
		// There are 14 entries: 12 data rows and 2 separators. A data row such as strTotalMachos
		// becomes "<label>: <count>" with rowid ".". Separator rows have both fields empty.
		for (iCont = 0 ; iCont < toTelas.length; iCont++){
			hm = new HashMap<String, String>();
			// This test relies on Android resource ids being positive, which keeps 0 free to mean
			// a separator.
			if (toTelas[iCont]> 0) {
				hm.put("rowid", ".");
				hm.put("campo", getResources().getString(toTelas[iCont]) + ": " + retornaDado(toTelas[iCont]));
	        }
			else
			{
				hm.put("rowid", "");
				hm.put("campo", "");				
					
			}
			aList.add(hm);
		}	

        SimpleAdapter adapterLV = null;
		adapterLV = new SimpleAdapter(getBaseContext(), aList, R.layout.cadastros_auxiliares_1, fromColumns, toViews);	
        
	    LayoutInflater inflater = getLayoutInflater(); 
	    View header = inflater.inflate(R.layout.cabecario_grande, null); 
	    // The header is added before setAdapter, which older Android versions require for ListView
	    // header views.
	    lvieEstatisticas.addHeaderView(header); 	    

        //bind adapter to listview
        lvieEstatisticas.setAdapter(adapterLV);	
	}
	
	/**
	 * Maps a label's resource id to its display value. Counts go through String.valueOf; weights
	 * and averages go through RepositorioFuncoes.FormataComUmaCasa. An id not listed returns null,
	 * but onCreate only passes ids that are handled here.
	 */
	private String retornaDado(int pTipo) {
		
		String strRetorno = null;
		
		switch (pTipo) {
		case R.string.strTotalAnimais:
			strRetorno = String.valueOf(estatisticas.get_total_animais());
			break;
		case R.string.strTotalMachos:
			strRetorno = String.valueOf(estatisticas.get_total_machos());
			break;
		case R.string.strTotalFemeas:
			strRetorno = String.valueOf(estatisticas.get_total_femeas());
			break;
		case R.string.strTotalCastrados:
			strRetorno = String.valueOf(estatisticas.get_total_castrados());
			break;
		case R.string.strPesoTotal:
			strRetorno = RepositorioFuncoes.FormataComUmaCasa(estatisticas.get_peso_total());
			break;
		case R.string.strPesoMachos:
			strRetorno = RepositorioFuncoes.FormataComUmaCasa(estatisticas.get_peso_machos());
			break;
		case R.string.strPesoFemeas:
			strRetorno = RepositorioFuncoes.FormataComUmaCasa(estatisticas.get_peso_femeas());
			break;
		case R.string.strPesoCastrados:
			strRetorno = RepositorioFuncoes.FormataComUmaCasa(estatisticas.get_peso_castrados());
			break;
		case R.string.strMedia:
			strRetorno = RepositorioFuncoes.FormataComUmaCasa(estatisticas.get_media());
			break;
		case R.string.strMediaMachos:
			strRetorno = RepositorioFuncoes.FormataComUmaCasa(estatisticas.get_media_machos());
			break;
		case R.string.strMediaFemeas:
			strRetorno = RepositorioFuncoes.FormataComUmaCasa(estatisticas.get_media_femeas());
			break;
		case R.string.strMediaCastrados:
			strRetorno = RepositorioFuncoes.FormataComUmaCasa(estatisticas.get_media_castrados());
			break;	
		}
		
		return strRetorno;
		
	}

}
