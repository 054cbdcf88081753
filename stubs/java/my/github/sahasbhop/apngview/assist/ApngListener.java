package my.github.sahasbhop.apngview.assist;

import my.github.sahasbhop.apngview.ApngDrawable;

/** Stand-in for the APNG library's ApngListener: told when the plays are over. */
public abstract class ApngListener {

    public abstract void onAnimationEnd(ApngDrawable drawable);
}
