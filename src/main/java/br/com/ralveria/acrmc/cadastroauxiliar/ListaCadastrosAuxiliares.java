/*
 * Main menu of the auxiliary tables: a fixed list of eight entries, each pairing a table number
 * from 1 to 8 with its localized name, shown under a header. Tapping an entry reads the number
 * back from its row label. It then opens CadastroAuxiliarResultado for that table, with the name
 * as its title.
 */
package br.com.ralveria.acrmc.cadastroauxiliar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralveria.acrmc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListaCadastrosAuxiliares extends Activity {
	
	private ListView lvieOpcoes;

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.listview_base);

		lvieOpcoes=(ListView) findViewById(R.id.lvieCDA_Lista);
		
		lvieOpcoes.setOnItemClickListener(onClickItem);
		
		// rowid holds the table number as text and is shown in labeCDA_ID, and the click handler
		// parses it back from there. Changing a number here changes which table an entry opens.
		String[] chavesHashMap = new String[] {"rowid", "campo" };
		
		// create a List object
	     List<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
	     // HashMap objects...
	     
	     HashMap<String, String> itemA = new HashMap<String, String>();
	     // Table 1 is the one CadastroAuxiliarResultado seeds with a default record when it has
	     // none.
	     itemA.put(chavesHashMap[0], "1");
	     itemA.put(chavesHashMap[1], getResources().getString(R.string.strFazendas));	     
	     list.add(itemA);

	     itemA = new HashMap<String, String>();
	     itemA.put(chavesHashMap[0], "2");
	     itemA.put(chavesHashMap[1], getResources().getString(R.string.strCategorias));	     
	     list.add(itemA);
	     
	     itemA = new HashMap<String, String>();
	     itemA.put(chavesHashMap[0], "3");
	     itemA.put(chavesHashMap[1], getResources().getString(R.string.strLocais));
	     list.add(itemA);
	     
	     itemA = new HashMap<String, String>();
	     itemA.put(chavesHashMap[0], "4");
	     itemA.put(chavesHashMap[1], getResources().getString(R.string.strLotes));	     
	     list.add(itemA);

	     itemA = new HashMap<String, String>();
	     itemA.put(chavesHashMap[0], "5");
	     itemA.put(chavesHashMap[1], getResources().getString(R.string.strMotivosApartacao));	     
	     list.add(itemA);
	     
	     itemA = new HashMap<String, String>();
	     itemA.put(chavesHashMap[0], "6");
	     itemA.put(chavesHashMap[1], getResources().getString(R.string.strRacas));	     
	     list.add(itemA);
	     
	     itemA = new HashMap<String, String>();
	     itemA.put(chavesHashMap[0], "7");
	     itemA.put(chavesHashMap[1], getResources().getString(R.string.strApontamentosDiversos));	     
	     list.add(itemA);

	     itemA = new HashMap<String, String>();
	     itemA.put(chavesHashMap[0], "8");
	     itemA.put(chavesHashMap[1], getResources().getString(R.string.strRegimeAlimentar));	     
	     list.add(itemA);

	     
	     // Keys used in Hashmap
	    String[] from = new String[] {"rowid","campo" };


	        // Ids of views in cadastros_auxiliares_1
	    int[] to = new int[] {R.id.labeCDA_ID,R.id.labeCDA_Item };

	        // Instantiating an adapter to store each items
	        // R.layout.cadastros_auxiliares_1 defines the layout of each item
	    SimpleAdapter adapter = new SimpleAdapter(this.getBaseContext(), list, R.layout.cadastros_auxiliares_1, from, to);

		//Preencher Cabeçario (inflate):
		LayoutInflater layoutInflater = getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.cabecario_grande, null);
		
		// Set adapter:
		// Incluir o cabeçario:
		lvieOpcoes.addHeaderView(view);
		// The header is added before the adapter, so it sits at position 0 above the eight
		// entries.
		lvieOpcoes.setAdapter(adapter);
	}

	
	private AdapterView.OnItemClickListener onClickItem = new AdapterView.OnItemClickListener()
	{
	
	
	   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Check which item was clicked:
		   
		   TextView labId = (TextView) view.findViewById(R.id.labeCDA_ID);
		   TextView labItem = (TextView) view.findViewById(R.id.labeCDA_Item);
		   
		   // A clicked row without a labeCDA_ID view shows a hint toast instead of opening a
		   // table.
		   if(labId!=null) {
			   String itemId= labId.getText().toString();
			   String itemName= labItem.getText().toString();
			   
			   // For an entry row the label holds one of the numbers 1 to 8 set above, so the
			   // parse succeeds.
			   int iId = Integer.parseInt(itemId.toString());
			   
			   // Abrir nova tela para exibir os items do auxiliar selecionado (pelo iId).
			   Intent i = new Intent(getBaseContext(), CadastroAuxiliarResultado.class);
				 i.putExtra("ptabela", iId);
				 i.putExtra("ptitulo", itemName);
				 startActivity(i);
			   
		   } else {
			   Toast.makeText(getBaseContext(),
						getResources().getText(R.string.strSelecioneUmaOpcao),
						Toast.LENGTH_SHORT).show();			   
		   }
		   
		   
	   }
	};
}
