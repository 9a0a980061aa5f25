/*
 * Makes a view fill its window by walking up from it through its ancestors. At each level the view
 * gets MATCH_PARENT size and zero margins, and padding is zeroed only on ancestors. Each sibling
 * that is VISIBLE or INVISIBLE is set to GONE. Every change is recorded in a FullscreenToken so
 * that rollback can restore it. Views implementing FullscreenableLayout also run their own
 * fullscreen step, and the opaque state it returns is handed back to them on rollback.
 */
package com.garlavo.ahl.library.component;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.LinkedList;

public class FullscreenHelper {
    private FullscreenHelper() {
    }

    public static FullscreenToken fullscreen(View target) {
        return fullscreen(target, null, new FullscreenToken());
    }

    public static FullscreenToken fullscreen(View target, FullscreenToken token) {
        return fullscreen(target, null, token);
    }

    public static FullscreenToken fullscreen(View target, View exceptionalParent) {
        return fullscreen(target, exceptionalParent, new FullscreenToken());
    }

    /**
     * The token is cleared first, so reusing a token that still holds changes forgets them; roll
     * it back before reusing it.
     */
    public static FullscreenToken fullscreen(View target, View exceptionalParent, FullscreenToken token) {
        if (token == null)
            throw new NullPointerException("Token MUST be specific.");
        else {
            token.destroy();
        }
        // The first level passes false so the target keeps its own padding; only ancestors lose
        // theirs.
        fullscreen(target, exceptionalParent, token, false);
        return token;
    }

    /**
     * Restores in order: layout hooks, then sizes, margins and padding, then sibling visibility.
     * GONE siblings were never recorded and stay GONE. Destroying the token afterwards makes a
     * second rollback do nothing.
     */
    public static void rollback(FullscreenToken token) {
        if (token != null) {
            if (token.fullscreenableTokens != null) {
                for (FullscreenableToken fullscreenableToken : token.fullscreenableTokens) {
                    fullscreenableToken.fullscreenableLayout.rollback(fullscreenableToken.data);
                }
            }
            if (token.layoutTokens != null) {
                for (LayoutToken layoutToken : token.layoutTokens) {
                    // Padding is written for every recorded view. A view whose padding was not
                    // zeroed gets back the value captured when its token was created.
                    layoutToken.view.setPadding(layoutToken.leftPadding, layoutToken.topPadding, layoutToken.rightPadding,
                            layoutToken.bottomPadding);

                    ViewGroup.LayoutParams lp = layoutToken.view.getLayoutParams();
                    if (lp != null) {
                        // A token made only for margins still holds MATCH_PARENT here, which was
                        // already the view's size, so writing it back changes nothing.
                        lp.width = layoutToken.width;
                        lp.height = layoutToken.height;
                        if (lp instanceof ViewGroup.MarginLayoutParams) {
                            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                            mlp.topMargin = layoutToken.topMargin;
                            mlp.leftMargin = layoutToken.leftMargin;
                            mlp.rightMargin = layoutToken.rightMargin;
                            mlp.bottomMargin = layoutToken.bottomMargin;
                        }
                    }
                }
            }
            if (token.visibleTokens != null) {
                for (View view : token.visibleTokens) {
                    view.setVisibility(View.VISIBLE);
                }
            }
            if (token.invisibleTokens != null) {
                for (View view : token.invisibleTokens) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
            token.destroy();
        }
    }

    private static void fullscreen(View target, View exceptionalParent, FullscreenToken token,
                                   boolean handlePadding) {

        // A null target ends the walk quietly.
        if (target != null) {
            // For Fullscreenable layout
            if (target instanceof FullscreenableLayout) {
                FullscreenableToken fullscreenableToken = new FullscreenableToken((FullscreenableLayout) target);
                fullscreenableToken.data = fullscreenableToken.fullscreenableLayout.fullscreen();
                if (token.fullscreenableTokens == null) {
                    token.fullscreenableTokens = new LinkedList<FullscreenableToken>();
                }
                token.fullscreenableTokens.add(fullscreenableToken);
            }

            // For Size, Margin and Padding
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            if (lp != null) {
                LayoutToken layoutToken = processSize(target, lp, null);
                layoutToken = processMargin(target, lp, layoutToken);
                if (handlePadding)
                    layoutToken = processPadding(target, layoutToken);
                if (layoutToken != null) {
                    if (token.layoutTokens == null) {
                        token.layoutTokens = new LinkedList<LayoutToken>();
                    }
                    token.layoutTokens.add(layoutToken);
                }
            }

            // For Parent Traversal
            ViewParent parent = target.getParent();
            // The walk stops at the excepted parent or at a non-ViewGroup parent such as the view
            // root. That parent's other children stay untouched, and only this last view is asked
            // to re-layout.
            if (parent == exceptionalParent || !(parent instanceof ViewGroup)) {
                target.requestLayout();
            } else {
                ViewGroup parentGroup = (ViewGroup) parent;
                int len = parentGroup.getChildCount();
                final int VISIBLE = View.VISIBLE, INVISIBLE = View.INVISIBLE;
                View tempChild;
                for (int i = 0; i < len; i++) {
                    tempChild = parentGroup.getChildAt(i);
                    if (tempChild != target) {
                        // For Visibility Processing
                        switch (tempChild.getVisibility()) {
                            case VISIBLE:
                                tempChild.setVisibility(View.GONE);
                                if (token.visibleTokens == null) {
                                    token.visibleTokens = new LinkedList<View>();
                                }
                                token.visibleTokens.add(tempChild);
                                break;
                            case INVISIBLE:
                                tempChild.setVisibility(View.GONE);
                                if (token.invisibleTokens == null) {
                                    token.invisibleTokens = new LinkedList<View>();
                                }
                                token.invisibleTokens.add(tempChild);
                                break;
                        }

                    }
                }
                // Repeats the process with the parent as target and padding handling on, so each
                // ancestor fills its own parent.
                fullscreen(parentGroup, exceptionalParent, token, true);
            }
        }
    }

    /**
     * Records and replaces the size unless both dimensions are already MATCH_PARENT. Width
     * MATCH_PARENT with height 200 records both values and sets both to MATCH_PARENT.
     */
    private static LayoutToken processSize(View view, ViewGroup.LayoutParams lp, LayoutToken layoutToken) {
        if (!(lp.width == ViewGroup.LayoutParams.MATCH_PARENT
                && lp.height == ViewGroup.LayoutParams.MATCH_PARENT)) {
            if (layoutToken == null) {
                layoutToken = new LayoutToken(view);
            }
            layoutToken.width = lp.width;
            layoutToken.height = lp.height;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return layoutToken;
    }

    /**
     * Only MarginLayoutParams with at least one non-zero margin are recorded and zeroed.
     */
    private static LayoutToken processMargin(View view, ViewGroup.LayoutParams lp, LayoutToken layoutToken) {
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            if (mlp.topMargin != 0 || mlp.leftMargin != 0
                    || mlp.rightMargin != 0 || mlp.bottomMargin != 0) {
                if (layoutToken == null) {
                    layoutToken = new LayoutToken(view);
                }
                layoutToken.topMargin = mlp.topMargin;
                layoutToken.leftMargin = mlp.leftMargin;
                layoutToken.rightMargin = mlp.rightMargin;
                layoutToken.bottomMargin = mlp.bottomMargin;
                mlp.topMargin = 0;
                mlp.leftMargin = 0;
                mlp.rightMargin = 0;
                mlp.bottomMargin = 0;
            }
        }
        return layoutToken;
    }

    /**
     * Records and zeroes padding only when some side is non-zero, creating a token if size and
     * margins needed none.
     */
    private static LayoutToken processPadding(View view, LayoutToken layoutToken) {
        int _top = view.getPaddingTop();
        int _left = view.getPaddingLeft();
        int _right = view.getPaddingRight();
        int _bottom = view.getPaddingBottom();

        if (_top != 0 || _left != 0 || _right != 0 || _bottom != 0) {
            if (layoutToken == null) {
                layoutToken = new LayoutToken(view);
            }
            layoutToken.topPadding = _top;
            layoutToken.leftPadding = _left;
            layoutToken.rightPadding = _right;
            layoutToken.bottomPadding = _bottom;
            view.setPadding(0, 0, 0, 0);
        }
        return layoutToken;
    }

    /**
     * Lists are created lazily; a null list means nothing of that kind was changed.
     */
    public static class FullscreenToken {
        private LinkedList<LayoutToken> layoutTokens;
        private LinkedList<View> visibleTokens;
        private LinkedList<View> invisibleTokens;
        private LinkedList<FullscreenableToken> fullscreenableTokens;

        /**
         * Discards the recorded changes without restoring them, so the fullscreen layout stays as
         * it is.
         */
        public static void destroy(FullscreenToken token) {
            if (token != null) {
                token.destroy();
            }
        }

        private void destroy() {
            layoutTokens = null;
            visibleTokens = null;
            invisibleTokens = null;
            fullscreenableTokens = null;
        }
    }

    /**
     * Width and height default to MATCH_PARENT so that a token created only for margins or padding
     * restores an unchanged size.
     */
    private static class LayoutToken {
        public final View view;
        public int width;
        public int height;
        public int topMargin;
        public int bottomMargin;
        public int leftMargin;
        public int rightMargin;
        public int topPadding;
        public int bottomPadding;
        public int leftPadding;
        public int rightPadding;

        public LayoutToken(View view) {
            this.view = view;
            this.width = ViewGroup.LayoutParams.MATCH_PARENT;
            this.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Padding starts as the view's current padding so a view whose padding is kept
            // gets it back on rollback.
            this.topPadding = view.getPaddingTop();
            this.bottomPadding = view.getPaddingBottom();
            this.leftPadding = view.getPaddingLeft();
            this.rightPadding = view.getPaddingRight();
        }
    }

    private static class FullscreenableToken {
        public final FullscreenableLayout fullscreenableLayout;
        /**
         * Whatever fullscreen() returned, passed back unchanged to rollback.
         */
        public Object data;

        public FullscreenableToken(FullscreenableLayout fullscreenableLayout) {
            this.fullscreenableLayout = fullscreenableLayout;
        }
    }

    /**
     * fullscreen() returns opaque state that rollback receives back unchanged.
     */
    public interface FullscreenableLayout {
        Object fullscreen();

        void rollback(Object data);
    }
}
