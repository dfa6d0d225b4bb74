/*
 * Array adapter for spinners of gate lookup objects that shows one chosen text field for each type
 * instead of toString. The constructor adds a "<Select>" placeholder at the head of the caller's
 * list. The row views then read the list's first element to decide how every row is shown, and
 * getItemId checks the type of the item at its own position.
 */
package app.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valnelio.dmsv2.ObjectModels.GateAPI;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter<T> extends ArrayAdapter {
	private List items;

	/**
	 * The list must be a non-empty ArrayList, because get(0) throws on an empty list and the cast
	 * fails for other List types. The placeholder goes into the same list that super received, so
	 * it also shows up in the caller's list and in the adapter's count. Lists of EquipmentStatus,
	 * EquipmentDamage and EquipmentDamageLocation get no placeholder.
	 */
	public ItemAdapter(Context context, int resource, List items) {
		super(context, resource, items);

		this.items = items;

		// Adds <Select> to the beginning of the item list
		if (items.get(0) instanceof GateAPI.BillToClient)
			((ArrayList) items).add(0, new GateAPI().new BillToClient((short) 0, (short) 0, (short) 0, "<Select>"));

		else if (items.get(0) instanceof GateAPI.EquipmentType)
			((ArrayList) items).add(0, new GateAPI().new EquipmentType((short) 0, "<Select>", "<Select>"));

		else if (items.get(0) instanceof GateAPI.EquipmentSize)
			((ArrayList) items).add(0, new GateAPI().new EquipmentSize("<Select>", "<Select>"));

		else if (items.get(0) instanceof GateAPI.LoadInfo)
			((ArrayList) items).add(0, new GateAPI().new LoadInfo(0, "<Select>"));

		else if (items.get(0) instanceof GateAPI.PortDetails)
			((ArrayList) items).add(0, new GateAPI().new PortDetails(0, "<Select>"));
	}

	public List getItems(){
		return items;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// After the constructor, element 0 is the placeholder of the same type, so every position
		// is cast to that type. LoadInfo and PortDetails lists match no branch and keep the text
		// that super set.
		TextView view = (TextView)super.getView(position, convertView, parent);

		if (items.get(0) instanceof GateAPI.BillToClient)
			view.setText(((GateAPI.BillToClient) items.get(position)).btcBillToClientName);

		else if (items.get(0) instanceof GateAPI.EquipmentType)
			view.setText(((GateAPI.EquipmentType) items.get(position)).etnDescription);

		else if (items.get(0) instanceof GateAPI.EquipmentSize)
			view.setText(((GateAPI.EquipmentSize) items.get(position)).nsiSize);

		else if (items.get(0) instanceof GateAPI.EquipmentStatus)
			view.setText(((GateAPI.EquipmentStatus)items.get(position)).eqsBoth);

		else if (items.get(0) instanceof GateAPI.EquipmentDamage)
			view.setText(((GateAPI.EquipmentDamage)items.get(position)).dmgCode);

		else if (items.get(0) instanceof GateAPI.EquipmentDamageLocation)
			view.setText(((GateAPI.EquipmentDamageLocation)items.get(position)).locCode);

		return view;
	}

	@Override
	public long getItemId(int position) {
		// Any item that is neither a BillToClient nor an EquipmentStatus reports id 0.
		long id = 0;
		if (items.get(position) instanceof GateAPI.BillToClient){
			id = ((GateAPI.BillToClient)items.get(position)).dptClientID;
		} else if (items.get(position) instanceof GateAPI.EquipmentStatus){
			id = ((GateAPI.EquipmentStatus)items.get(position)).eqsCode;
		}

		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Chooses the text field by type exactly as getDropDownView does, but for the closed
		// spinner view.
		TextView view = (TextView)super.getView(position, convertView, parent);

		if (items.get(0) instanceof GateAPI.BillToClient)
			view.setText(((GateAPI.BillToClient) items.get(position)).btcBillToClientName);

		else if (items.get(0) instanceof GateAPI.EquipmentType)
			view.setText(((GateAPI.EquipmentType) items.get(position)).etnDescription);

		else if (items.get(0) instanceof GateAPI.EquipmentSize)
			view.setText(((GateAPI.EquipmentSize) items.get(position)).nsiSize);

		else if (items.get(0) instanceof GateAPI.EquipmentStatus)
			view.setText(((GateAPI.EquipmentStatus)items.get(position)).eqsBoth);

		else if (items.get(0) instanceof GateAPI.EquipmentDamage)
			view.setText(((GateAPI.EquipmentDamage)items.get(position)).dmgCode);

		else if (items.get(0) instanceof GateAPI.EquipmentDamageLocation)
			view.setText(((GateAPI.EquipmentDamageLocation)items.get(position)).locCode);

		return view;
	}
}
