package com.github.sahasbhop.apngview.assist;

import com.github.sahasbhop.apngview.ApngDrawable;

/** Stand-in for the APNG library's ApngListener: told when the plays are over. */
public abstract class ApngListener {

    public abstract void onAnimationEnd(ApngDrawable drawable);
}
