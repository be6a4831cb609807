/*
 * Lists the proxy nodes read from a raw JSON array when the view is built and restores the saved
 * choice by matching ip and port. It then queues one TCP connect per node on a two-thread pool.
 * Each finished measurement writes the node's delay and posts a row refresh to the UI thread. A
 * delay of 0 means not yet measured, -1 means the connect failed, and any other value is
 * milliseconds. The owner must call release() to stop the pool.
 */
package com.brilazo.bittrex.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilazo.bittrex.R;
import com.brilazo.bittrex.entiy.ProxyNode;
import com.brilazo.bittrex.util.ProxyPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List of the accelerator nodes in raw/proxy_nodes.json. Each row shows the node's name, masked
 * address and its delay, measured off the UI thread by a TCP connect (-1 when it fails); a tap
 * saves the node as the selected one and marks it.
 */
public class ProxyRecyclerView extends RecyclerView {

    /**
     * Connect timeout in milliseconds; a node slower than 3 s shows as failed.
     */
    private static final int CONNECT_TIMEOUT = 3000;

    private final List<ProxyNode> nodes = new ArrayList<>();
    /**
     * Two workers, so with five nodes three measurements wait in the queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Index into nodes of the marked row, or -1 when nothing saved matches.
     */
    private int selected = -1;

    public ProxyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        readNodes();
        ProxyNode saved = ProxyPreferences.getSelectedProxy(context);
        // The loop does not stop at a match, so when two entries share an ip and port the last one
        // is marked. With nothing saved the loop is skipped.
        for (int i = 0; saved != null && i < nodes.size(); i++) {
            if (nodes.get(i).getIp().equals(saved.getIp()) && nodes.get(i).getPort() == saved.getPort()) {
                selected = i;
            }
        }
        // Set before the measurements start, so every posted notifyItemChanged finds the adapter.
        setAdapter(new NodeAdapter());
        for (int i = 0; i < nodes.size(); i++) {
            measureDelay(i);
        }
    }

    private void readNodes() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    getResources().openRawResource(R.raw.proxy_nodes), "UTF-8"));
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators, which JSON parsing does not need.
                text.append(line);
            }
            reader.close();
            JSONArray array = new JSONArray(text.toString());
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                ProxyNode node = new ProxyNode();
                node.setName(object.getString("name"));
                node.setIp(object.getString("ip"));
                node.setPort(object.getInt("port"));
                nodes.add(node);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    private void measureDelay(final int position) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Worker threads read the list; it is filled only in the constructor and never
                // changed after that.
                ProxyNode node = nodes.get(position);
                long start = System.nanoTime();
                Socket socket = new Socket();
                try {
                    // Any connect error, including the 3000 ms timeout, gives -1.
                    socket.connect(new InetSocketAddress(node.getIp(), node.getPort()), CONNECT_TIMEOUT);
                    // At least 1 ms, since 0 means not measured yet.
                    node.setDelay((int) Math.max(1, (System.nanoTime() - start) / 1000000));
                } catch (IOException e) {
                    node.setDelay(-1);
                } finally {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Adapter notifications must run on the UI thread, so the refresh is posted to the
                // view.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (getAdapter() != null) {
                            getAdapter().notifyItemChanged(position);
                        }
                    }
                });
            }
        });
    }

    /**
     * Stops the delay measuring.
     */
    public void release() {
        // Interrupts running connects and drops queued ones; those nodes keep delay 0 and keep
        // showing the measuring text.
        executor.shutdownNow();
    }

    class NodeAdapter extends RecyclerView.Adapter<NodeHolder> {
        @Override
        public NodeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NodeHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_proxy_node, parent, false));
        }

        @Override
        public void onBindViewHolder(NodeHolder holder, int position) {
            ProxyNode node = nodes.get(position);
            holder.name.setText(node.getName());
            holder.ip.setText(node.getMaskedIp());
            // 0 shows the measuring text, a negative value shows the timeout text, and anything
            // else shows e.g. "42ms".
            holder.delay.setText(node.getDelay() == 0 ? "测速中" : node.getDelay() < 0 ? "超时" : node.getDelay() + "ms");
            holder.itemView.setSelected(position == selected);
        }

        @Override
        public int getItemCount() {
            return nodes.size();
        }
    }

    class NodeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        TextView ip;
        TextView delay;

        NodeHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            ip = (TextView) itemView.findViewById(R.id.tv_ip);
            delay = (TextView) itemView.findViewById(R.id.tv_delay);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A row being removed or laid out again has no adapter position, so a tap on it is
            // ignored.
            if (position == NO_POSITION) {
                return;
            }
            ProxyNode node = nodes.get(position);
            ProxyPreferences.saveSelectedProxy(getContext(), node.getIp(), node.getPort());
            selected = position;
            // A full refresh clears the mark on the old row and sets it on the new one.
            getAdapter().notifyDataSetChanged();
        }
    }
}
