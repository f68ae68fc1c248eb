/*
 * Shows a list of Bluetooth devices in a RecyclerView, one row per device, labelled with the
 * device name or, if the name is empty, its address. Each row's content area reports taps through
 * an optional callback that receives the row position. The adapter keeps the caller's list
 * reference, so later changes to that list show up in what it reads.
 */
package com.fennovel.app.modules.device.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;

import java.util.List;

public class BluetoothDeviceAdapter extends RecyclerView.Adapter<BluetoothDeviceAdapter.BluetoothDevViewHolder> {

    private Context context;
    private List<BluetoothDevice> bluetoothDeviceList;
    private LayoutInflater inflater;
    /**
     * Optional; while it is null, taps on rows are ignored.
     */
    private ClickCallBack clickCallBack;

    public BluetoothDeviceAdapter(Context context, List<BluetoothDevice> bluetoothDeviceList) {
        this.context = context;
        this.bluetoothDeviceList = bluetoothDeviceList;
        this.inflater = LayoutInflater.from(context);
    }

    public void setClickCallBack(ClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    @NonNull
    @Override
    public BluetoothDevViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false applies the parent's layout params, and the
        // RecyclerView attaches the view itself.
        View itemView = inflater.inflate(R.layout.item_rv_bluetooth, viewGroup, false);
        BluetoothDevViewHolder holder = new BluetoothDevViewHolder(itemView);
        // Child views are looked up once per holder and cached, so binding does not search the
        // view tree again.
        holder.tvBluetoothName = itemView.findViewById(R.id.rv_bluetooth);
        holder.llContent = itemView.findViewById(R.id.ll_content);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BluetoothDevViewHolder bluetoothDevViewHolder, int i) {
        final BluetoothDevice bluetoothDevice = bluetoothDeviceList.get(i);
        String bluetoothName = bluetoothDevice.getName();
        // TextUtils.isEmpty treats both null and "" as empty, so an unnamed device shows its
        // hardware address instead.
        if(TextUtils.isEmpty(bluetoothName)) {
            bluetoothName = bluetoothDevice.getAddress();
        }
        bluetoothDevViewHolder.tvBluetoothName.setText(bluetoothName);

        // The index is copied into a final local so the anonymous listener can capture it; each
        // bind replaces the listener with one holding the current index.
        final int position = i;

        bluetoothDevViewHolder.llContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != clickCallBack) {
                    clickCallBack.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return bluetoothDeviceList.size();
    }

    class BluetoothDevViewHolder extends RecyclerView.ViewHolder {

        TextView tvBluetoothName;
        LinearLayout llContent;

        public BluetoothDevViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Receives the adapter position, which callers map back to the device list they passed in.
     */
    public interface ClickCallBack {
        void onItemClick(int position);
    }

}
