/*
 * Lets the user edit the saved watch list. Rows are loaded from SelfChoiceDao into
 * EditSelectAdapter, where the user can select, delete, move to top or drag them. Deletions are
 * only collected in pendingDeletes, and the new order lives only in the adapter, until the save
 * button runs saveChanges. saveChanges writes both on a background task, broadcasts a change and
 * closes. The adapter reports the selected count back through onCountChanged, which keeps the
 * select-all and delete buttons in step, and going back with unsaved edits asks for confirmation
 * and then closes without writing anything.
 */
package com.brilazo.bittrex.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brilazo.bittrex.R;
import com.brilazo.bittrex.adapter.EditSelectAdapter;
import com.brilazo.bittrex.support.ItemDragCallback;
import com.brilazo.bittrex.database.SelfChoiceDao;
import com.brilazo.bittrex.entiy.TickerInfo;
import com.brilazo.bittrex.view.ErrorView;
import com.brilazo.bittrex.view.decoration.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑自选行情
 */
public class EditSelectActivity extends BaseActivity
        implements EditSelectAdapter.OnCountChangeListener
{
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.error_view)
    ErrorView mErrorView;
    @BindView(R.id.btn_all)
    Button mBtnAll;
    @BindView(R.id.btn_delete)
    Button mDelete;
    /**
     * Built on the first back press that finds unsaved edits and reused after that.
     */
    private AlertDialog cancelDialog;
    /**
     * The starting value is replaced in setupToolbar by the toolbar button color from resources.
     */
    private int toolbarColor = Color.parseColor("#eaebeb");
    /**
     * Tickers removed in this session; they are deleted from the database only on save, so backing
     * out leaves them stored.
     */
    private List<TickerInfo> pendingDeletes;
    private EditSelectAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eidt_select);
        ButterKnife.bind(this);
        setupToolbar();
        // Must exist before the delete dialog, onBackClick or saveChanges read it.
        pendingDeletes = new ArrayList<>();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Done in onPostCreate, after onCreate has bound the views and set up the toolbar.
        initRecyclerView();
    }

    private void setupToolbar()
    {
        setTitle(R.string.edit_choice);
        toolbarColor = ContextCompat.getColor(context, R.color.color_toolbar_btn);
        setSaveButton(true, R.raw.ic_done_24px, toolbarColor);
    }

    private void initRecyclerView()
    {
        mRecyclerView.addItemDecoration(new DividerItemDecoration(
                new ColorDrawable(ContextCompat.getColor(context, R.color.color_diver))));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new EditSelectAdapter(context);
        mRecyclerView.setAdapter(adapter);

        ItemTouchHelper.Callback callback = new ItemDragCallback(adapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(mRecyclerView);
        // The adapter keeps the helper so a touch on a row's drag handle can start a drag.
        adapter.setItemTouchHelper(touchHelper);
        adapter.setCountListener(this);

        // The listener is set before the tickers, so the binds that follow report their counts
        // here.
        adapter.setTickers(SelfChoiceDao.getInstance(context).getAllTickers());

        // Sets the select-all tag and both buttons once up front, since with no rows nothing is
        // bound and the adapter would not call back.
        onCountChanged(adapter.getSelectedCount());
        mErrorView.setState(10);

    }

    /**
     * The button's tag holds whether every row is selected, as last stored by onCountChanged; when
     * true the click clears all selections, otherwise it selects all. With no rows the button is
     * disabled, so the tag is not read before onCountChanged has stored it.
     */
    @OnClick(R.id.btn_all)
    public void selectAll()
    {
        if ((boolean) mBtnAll.getTag())
        {
            adapter.setAllSelected(false);
        }
        else
        {
            adapter.setAllSelected(true);
        }
    }


    @OnClick(R.id.btn_delete)
    public void delete()
    {
        // On confirm, the selected rows are moved from the adapter into pendingDeletes; nothing is
        // written to the database here.
        showDialog(new AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                .setMessage(R.string.dialog_msg_delete)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                List<TickerInfo> selectedTickers = adapter.getSelectedTickers();
                                if (selectedTickers != null && selectedTickers.size() > 0)
                                {
                                    pendingDeletes.addAll(selectedTickers);
                                    adapter.removeTickers(selectedTickers);
                                    // Once the last row is gone the error view is switched to an
                                    // empty-state message.
                                    if (adapter.getItemCount() == 0)
                                    {
                                        mErrorView.setStateMessages(
                                                3, "无数据", null);
                                    }
                                }
                            }
                        })
                .setNegativeButton("取消", null)
                .create());
    }

    @Override
    public void onBackClick()
    {
        // The adapter is null only before onPostCreate has run. Unsaved means a reorder or at
        // least one pending delete, and confirming the dialog finishes without saving.
        if (adapter != null && (adapter.getChanged() || pendingDeletes.size() > 0))
        {
            if (cancelDialog == null)
            {
                cancelDialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                        .setMessage(R.string.cancel_edit)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                        finish();
                                    }
                                })
                        .setNegativeButton(R.string.cancel, null)
                        .create();
            }
            cancelDialog.show();
            showDialog(cancelDialog);
        }
        else
        {
            super.onBackClick();
        }
    }

    @Override
    public void onSaveClick()
    {
        // Saving goes through saveChanges, which writes changes and then closes the screen.
        saveChanges();
    }

    @Override
    public void onCountChanged(int count)
    {
        // Example: with 5 rows and 5 selected, checked is true, so the tag becomes true and the
        // button reads cancel; the next click then deselects all.
        boolean checked = count == adapter.getItemCount();
        // With no rows the button is disabled and its tag is left as it was.
        if (adapter.getItemCount() == 0)
        {
            mBtnAll.setText(R.string.all_choice);
            mBtnAll.setEnabled(false);
        }
        else
        {
            mBtnAll.setTag(checked);
            mBtnAll.setText(checked ? R.string.cancel : R.string.all_choice);
        }
        // Deleting needs at least one selected row.
        mDelete.setEnabled(count > 0);
    }

    /**
     * Writes the edits and closes; if nothing needs writing it just closes.
     */
    void saveChanges()
    {
        // A reorder is saved only while rows remain; when everything was deleted, the pending
        // deletes alone trigger the write.
        if ((adapter.getChanged() && adapter.getItemCount() > 0) || pendingDeletes.size() > 0)
        {
            AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>()
            {
                @Override
                protected String doInBackground(String... params)
                {
                    // Deletes run before the upsert, and updateOrder stores each remaining row's
                    // list position in its precision field before the rows are written.
                    SelfChoiceDao.getInstance(context).removeTickers(pendingDeletes);
                    SelfChoiceDao.getInstance(context).upsertTickers(adapter.updateOrder());
                    return null;
                }
                @Override
                protected void onPostExecute(String s)
                {
                    super.onPostExecute(s);

                    // Receivers of this package-prefixed action learn that the watch list changed;
                    // the screen closes only after the writes are done.
                    Intent changeCountIntent = new Intent(getPackageName() + "_self_select_size_change");
                    sendBroadcast(changeCountIntent);
                    finish();
                }
            };
            // Runs on the parallel executor rather than the serial default.
            AsyncTaskCompat.executeParallel(task, new String[0]);
        }
        else
        {
            finish();
        }
    }


}
