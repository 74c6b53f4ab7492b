package br.com.ralveria.funcoes.bluetooth;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import br.com.ralveria.acrmc.R;

import java.util.ArrayList;
import java.util.Set;

/**
 * Lists the paired devices and returns the chosen MAC address to the calling Activity under the
 * extra "mac".
 */
public class DevicesListaPareados extends ListActivity {
    
    // Guarda o valor para retornar à Activity anterior
	private static final int mResultCode = 1;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Nova instância do adaptador Bluetooth
        BluetoothAdapter BT = BluetoothAdapter.getDefaultAdapter();

        // Verifica se tem Bluetooth no dispositivo
        if (BT != null) { 

            // Cria um Array para conter os nomes dos dispositivos pareados 
        	ArrayList<String> list = new ArrayList<String>();

            // Pega o conteúdo listado no objeto BT e guarda na lista
        	Set<BluetoothDevice> pairedDevices = BT.getBondedDevices();

            //Confere se tem itens na lista
        	if (pairedDevices.size() > 0) {
                
        		 // The first row is a header with no parentheses, so clicking it yields no MAC and
        		 // nothing happens.
        		 list.add(getResources().getText(R.string.strDispositivosPareadosCliqueParaSelecionar).toString());
        		 // Percorre a lista de dispositivos pareados, por item
                for (BluetoothDevice dispositivo : pairedDevices) {
                    // Pega o nome e o MAC dos dispositivos já pareados
                    // Adiciona na lista formando uma Array
                    list.add(dispositivo.getName() + "  (" + dispositivo.getAddress() + ")");
                }                

                //Instância um adaptador para colocar a lista em tela
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, list);
                //Chama o Layout no qual foi colocada o adaptador
                setListAdapter(adapter);
            } else {
            	Toast.makeText(getBaseContext(), getResources().getText(R.string.strNaoExisteNenhumDispositivoPareado), Toast.LENGTH_SHORT).show();
            }
            
        	//Nenhum dispositivo Bluetooth válido detectado
        	}else{
        		Toast.makeText(getBaseContext(), getResources().getText(R.string.strDispositivoBTNaoDetectado), Toast.LENGTH_SHORT).show();
        	}
    }
    

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        
        // Rows are formatted as "name  (MAC)"; the MAC is cut out between the first "(" and the
        // first ")", so a device name containing parentheses yields a wrong address.
        String infoDevices = getListAdapter().getItem(position).toString(); //Pega o item que foi selecionado na lista
        //Pega o MAC
        String MACendereco = infoDevices.contains("(") ? infoDevices.substring(infoDevices.indexOf("(")+1, infoDevices.indexOf(")")) : "";
        
        // The header row has no "(", so its MAC is empty and the click is ignored.
        if (MACendereco.length() > 0) {
            // Fecha a lista
        	Intent intent = new Intent();
			intent.putExtra("mac", MACendereco);
			// The result code is 1, not RESULT_OK, so the caller must check for 1.
			setResult(mResultCode, intent);
        	finish();
        }
     }
}
