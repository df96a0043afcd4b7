/*
 * Base for fragments. It inflates the layout given by getLayoutId, registers the fragment as a
 * touch listener on the root view, and then runs initViews and initData once the host activity has
 * been created. Subclasses implement onTouch and the three abstract hooks.
 */
package zenvafen.bluelightfilter.nightshift;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment implements View.OnTouchListener{
    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void initData();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(getLayoutId(), container, false);
        // The fragment handles touches on its root view itself, so subclasses decide in onTouch
        // whether touches stop there.
        root.setOnTouchListener(this);
        return root;
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the root view already exists when subclasses look up their
        // views.
        initViews();
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
