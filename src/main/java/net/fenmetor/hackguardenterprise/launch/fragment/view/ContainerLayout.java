/*
 * A RelativeLayout that adds only a one-argument constructor and no behavior of its own.
 */
package net.fenmetor.hackguardenterprise.launch.fragment.view;

import android.content.Context;
import android.widget.RelativeLayout;

public class ContainerLayout extends RelativeLayout {

    public ContainerLayout(Context context)
    {
        super(context);
    }

}
