package pl.sybebex.sartrack.ui;

import binding.ActivityBinding;

import compat.BaseActivity;

import coroutines.Builders;

import handlers.MessagesAdapter;
import app.tasks.MessagesRefreshTask;

import listeners.ClickHandler;

import runtime.Intrinsics;

import viewutil.Views;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

public final class MessagesActivity extends BaseActivity {
    public ActivityBinding b;
    public final MessagesAdapter adapter = new MessagesAdapter();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each required child is looked up in turn. missingId tracks the current one, so the
        // exception names the first view not found.
        View view = getLayoutInflater().inflate(2131427359, null, false);
        int missingId = 2131230969;
        EditText input = (EditText) Views.findChildById(view, 2131230969);
        if (input != null) {
            missingId = 2131230987;
            RecyclerView list = (RecyclerView) Views.findChildById(view, 2131230987);
            if (list != null) {
                missingId = 2131231160;
                MaterialButton send = (MaterialButton) Views.findChildById(view, 2131231160);
                if (send != null) {
                    LinearLayout root = (LinearLayout) view;
                    this.b = new ActivityBinding(root, input, list, send, 14);
                    this.setContentView(root);

                    // b was assigned just above, so these checks do not throw here. Each read of b
                    // repeats the same guard.
                    ActivityBinding binding = this.b;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("b");
                        throw null;
                    }

                    LinearLayoutManager manager = new LinearLayoutManager(1);
                    manager.c1(true);
                    ((RecyclerView) binding.secondView).setLayoutManager(manager);
                    binding = this.b;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("b");
                        throw null;
                    }

                    ((RecyclerView) binding.secondView).setAdapter(this.adapter);
                    binding = this.b;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("b");
                        throw null;
                    }

                    // The send button's click handling lives in ClickHandler.
                    ClickHandler sendListener = new ClickHandler(3, this);
                    ((MaterialButton) binding.thirdView).setOnClickListener(sendListener);
                    // The refresh runs in the lifecycle scope and is cancelled when the activity
                    // is destroyed.
                    Builders.launch(LifecycleOwnerKt.getLifecycleScope(this), null, null, new MessagesRefreshTask(this, null), 3);
                    return;
                }
            }
        }

        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
        throw new NullPointerException(message);
     }
}
