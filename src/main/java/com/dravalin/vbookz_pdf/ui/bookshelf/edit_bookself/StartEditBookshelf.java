/*
 * Builds an editable copy of the visible bookshelf on top of the list and lets the user reorder
 * books by dragging them or delete them. getAllViewBook must run first. It clones each visible
 * book into the overlay layout, draws shelves in the underlay, records each slot's margins and
 * wires up the touch and delete listeners. The touch listener moves the pressed book with the
 * finger, swaps it into any slot it overlaps and snaps it to a slot on release. The delete
 * listener removes a book from the database, the disk and the list, then slides the later books
 * forward. Most state is static, so every instance shares the same views, slot arrays and book
 * list.
 */
package com.dravalin.vbookz_pdf.ui.bookshelf.edit_bookself;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.dravalin.vbookz_pdf.R;
import com.dravalin.vbookz_pdf.ui.UIUtils;
import com.dravalin.vbookz_pdf.ui.bookshelf.BookshelfActivity;
import com.dravalin.vbookz_pdf.ui.bookshelf.book.Book;
import com.dravalin.vbookz_pdf.ui.bookshelf.view.BookView;
import com.dravalin.vbookz_pdf.ui.bookshelf.view.ShelfView;
import com.dravalin.vbookz_pdf.utils.CompatibilityUtil;
import com.dravalin.vbookz_pdf.utils.VBookzDB;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class StartEditBookshelf {
    private static final String LOG_TAG = StartEditBookshelf.class.getSimpleName();

    private static Rect rect;
    /**
     * Raw screen coordinates of the previous touch event; each ACTION_MOVE shifts the dragged book
     * by the difference from these and then replaces them.
     */
    private static int x = 0;
    private static int y = 0;
    /**
     * Index in booksView of the book being dragged; it is updated whenever the book is moved into
     * another slot.
     */
    private static int currentPosition = 0;
    /**
     * Slot the dragged book snaps to on ACTION_UP: its starting index on ACTION_DOWN, then each
     * slot it is moved into during the drag.
     */
    private static int positionViewBeforDrag = 0;
    /**
     * Overlay book views in slot order; the index in this list is the slot index used by the
     * margin and rect arrays.
     */
    private static ArrayList<BookView> booksView = null;
    /**
     * Margins are stored per slot, not per book, so a book moved to slot j takes
     * leftMarginsViews[j] and topMarginsViews[j]; top margins are adjusted by height differences
     * as books change slots.
     */
    private static double[] leftMarginsViews = null;
    private static double[] topMarginsViews = null;
    private static double[] heightViews = null;
    /**
     * Bounds of every slot, captured on ACTION_DOWN and used to find which slot the dragged book
     * overlaps.
     */
    private static Rect[] rectViews = null;
    private static RelativeLayout bookshelfOverlayRelativeLayout = null;
    /**
     * The caller's book list, reordered and shrunk in place as books are dragged or deleted.
     */
    private static ArrayList<Book> books = null;
    /**
     * Index in books of the first overlay book, so slot s corresponds to books.get(s +
     * ofsetPosition); with ofsetPosition 6, slot 2 is books.get(8).
     */
    private static int ofsetPosition = 0;
    private static BookshelfActivity activity = null;
    private ScrollView scrollView = null;
    private RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Only rows the list currently shows are cloned, so the edit overlay covers just the visible
     * part of the shelf; each clone is placed with UIUtils.setPositionRelativeLayout relative to
     * topRelativeLayout so it sits over the original book.
     */
    public void getAllViewBook(BookshelfActivity activity, final ListView bookshelfListView, RelativeLayout bookshelfOverlayRelativeLayout,
                               RelativeLayout bookshelfUnderlayRelativeLayout, RelativeLayout topRelativeLayout, ScrollView scrollView,
                               ArrayList<Book> books, ScrollView underlayScrollView) {
        // These assignments through this write static fields and replace whatever an earlier call
        // stored.
        this.books = books;
        this.activity = activity;
        booksView = new ArrayList<>();
        this.scrollView = scrollView;
        this.bookshelfOverlayRelativeLayout = bookshelfOverlayRelativeLayout;

        ArrayList<RelativeLayout> views = new ArrayList<RelativeLayout>();
        int k = 0;
        // ListView children exist only for visible rows, so child k is the row at adapter position
        // getFirstVisiblePosition() + k.
        for (int i = bookshelfListView.getFirstVisiblePosition(); i < bookshelfListView.getLastVisiblePosition() + 1; i++) {
            views.add((RelativeLayout) bookshelfListView.getChildAt(k));
            k++;
        }
        for (int i = 0; i < views.size(); i++) {
            ShelfView shelfView = new ShelfView(activity);
            // Each row holds its books two RelativeLayouts deep, in the first child of its first
            // child.
            RelativeLayout relativeLayoutTop = (RelativeLayout) ((RelativeLayout) views.get(i).getChildAt(0)).getChildAt(0);
            for (int j = 0; j < relativeLayoutTop.getChildCount(); j++) {
                BookView bookView = new BookView(activity);
                BookView bookFromView = (BookView) relativeLayoutTop.getChildAt(j);
                // A new BookView is filled from the original's book instead of moving the
                // original, so the list row stays intact underneath.
                bookView.setSetings(bookFromView.book);
                bookshelfOverlayRelativeLayout.addView(bookView, UIUtils.setPositionRelativeLayout(bookFromView, activity, topRelativeLayout, this.activity));
                bookView.setOnTouchListener(dragt);
                // Delete buttons are shown only for books whose settings value is 0.
                if(bookView.book.settings==0){
                    bookView.deleteButton.setVisibility(View.VISIBLE);
                }
                bookView.deleteButton.setOnClickListener(deliteClickListener);

                booksView.add(bookView);
                // Wobble period is j - i + 100 ms, e.g. 102 ms for the third book of the first row
                // and 99 ms for the first book of the second row, so neighbouring books drift out
                // of step.
                bookView.startAnimation(createAnimationRota(j - i, 0));
            }
            // Recomputed for every row, but always from the first overlay book.
            ofsetPosition = books.indexOf(booksView.get(0).book);
            // One shelf is drawn in the underlay beneath each cloned row.
            bookshelfUnderlayRelativeLayout.addView(shelfView, UIUtils.setPositionRelativeLayout(views.get(i), activity, topRelativeLayout, this.activity));
        }
        leftMarginsViews = new double[booksView.size()];
        topMarginsViews = new double[booksView.size()];
        rectViews = new Rect[booksView.size()];
        heightViews = new double[booksView.size()];
        // Margins are read from the layout params set by addView, before any layout pass; heights
        // exist only after layout, so a one-shot global layout listener fills them in.
        for (int i = 0; i < booksView.size(); i++) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (booksView.get(i)).getLayoutParams();
            leftMarginsViews[i] = params.leftMargin;
            topMarginsViews[i] = params.topMargin;
            booksView.get(i).getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener(booksView.get(i), i));
        }
    }

    View.OnClickListener deliteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Renumbers every view and tags its delete button with its current slot, so the tag
            // read from the clicked button is that book's slot even after earlier reorders or
            // deletions.
            for (int i = 0; i < booksView.size(); i++) {
                booksView.get(i).position = i;
                booksView.get(i).deleteButton.setTag(i);
            }
            final int position = (Integer) v.getTag();

            AlertDialog.Builder alertDialog;
            // The themed two-argument Builder constructor is missing on old platform versions;
            // there the call throws NoSuchMethodError and the plain builder is used instead.
            try {
                alertDialog = new AlertDialog.Builder(activity, R.style.LoadingBooksStyledDialog);
            } catch (NoSuchMethodError ex) {
                alertDialog = new AlertDialog.Builder(activity);
            }
            alertDialog.setTitle("Delete this book");
            alertDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Each slot from the deleted one onward receives the next book, so its top
                    // margin is reduced by the height difference to keep the slot's bottom edge
                    // fixed; a 120 px book replacing a 100 px one moves the top margin 20 px up,
                    // and top plus height stays the same.
                    for (int j = position; j < booksView.size() - 1; j++) {
                        int margin = (int) ((booksView.get(j + 1).height) - (booksView.get(j).height));
                        topMarginsViews[j] = topMarginsViews[j] - margin;
                    }
                    // The view is hidden rather than removed from its parent, and clearing its
                    // animation first stops the endless wobble.
                    booksView.get(position).clearAnimation();
                    booksView.get(position).setVisibility(View.GONE);
                    booksView.remove(position);
                    VBookzDB vBookzDB = new VBookzDB(activity);
                    // The file path and database record are read before books.remove, which shifts
                    // the later entries.
                    File file = new File(books.get(position + ofsetPosition).getFindingFile());
                    vBookzDB.removeBook(books.get(position + ofsetPosition));
                    file.delete();
                    books.remove(position + ofsetPosition);
                    // Each view after the deleted one still carries its old slot in position; it
                    // is laid out at its new slot and animated from the old slot's offset back to
                    // zero, so it appears to slide forward while wobbling.
                    for (int j = 0; j < booksView.size(); j++) {
                        if (j != booksView.get(j).position) {
                            TranslateAnimation translateAnimation = new TranslateAnimation((float) (leftMarginsViews[booksView.get(j).position] - leftMarginsViews[j]), 0f,
                                    (float) (topMarginsViews[booksView.get(j).position] - topMarginsViews[j]), 0f);
                            RelativeLayout.LayoutParams animLP = (RelativeLayout.LayoutParams) booksView.get(j).getLayoutParams();
                            translateAnimation.setDuration(200);
                            AnimationSet animationSet = createAnimationRota(j - position, 200);
                            animationSet.addAnimation(translateAnimation);
                            animLP.leftMargin = (int) leftMarginsViews[j];
                            animLP.topMargin = (int) topMarginsViews[j];
                            booksView.get(j).position = j;
                            booksView.get(j).setLayoutParams(animLP);
                            booksView.get(j).startAnimation(animationSet);
                        }
                    }
                }
            });
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog deleteDialog = alertDialog.create();
            deleteDialog.show();
        }
    };

    /**
     * Returns true for every event, so the view keeps receiving the rest of the gesture.
     */
    View.OnTouchListener dragt = new View.OnTouchListener() {

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int X = (int) event.getRawX();
            int Y = (int) event.getRawY();
            RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) v.getLayoutParams();

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    // Pending wobble animations are cleared, and each view's resting bounds are
                    // recorded as the slot rectangles used for the whole drag.
                    for (int i = 0; i < booksView.size(); i++) {
                        booksView.get(i).clearAnimation();
                        booksView.get(i).deleteButton.setVisibility(View.GONE);
                        booksView.get(i).position = i;
                        rectViews[i] = new Rect(booksView.get(i).getLeft(), booksView.get(i).getTop(), booksView.get(i).getRight(), booksView.get(i).getBottom());
                    }

                    // setScaleX, setScaleY and setAlpha exist only from API 11, hence the version
                    // check before enlarging and dimming the picked-up book.
                    if (!CompatibilityUtil.isFroyo()) {
                        v.setScaleX(1.2f);
                        v.setScaleY(1.2f);
                        v.setAlpha(0.5f);
                    }
                    currentPosition = booksView.indexOf(v);
                    positionViewBeforDrag = currentPosition;
                    x = X;
                    y = Y;
                    // Stops the scroll view from intercepting the following move events, which
                    // would otherwise scroll the shelf instead of dragging the book.
                    scrollView.requestDisallowInterceptTouchEvent(true);
                    v.clearAnimation();
                    break;
                case MotionEvent.ACTION_UP:
                    for (int i = 0; i < booksView.size(); i++) {
                        // Restarts the wobble with a random period of 101 + i to 105 + i ms for
                        // each book.
                        booksView.get(i).startAnimation(createAnimationRota(new Random().nextInt(5) + 1 + i, 0));
                        if (booksView.get(i).book.settings==0) {
                            booksView.get(i).deleteButton.setVisibility(View.VISIBLE);
                        }
                    }
                    // The book is laid out at its target slot at once while the translation starts
                    // at its dropped offset, so it glides back to the slot over 400 ms.
                    TranslateAnimation translateAnimation = new TranslateAnimation((float) (par.leftMargin - leftMarginsViews[positionViewBeforDrag]), 0f,
                            (float) (par.topMargin - topMarginsViews[positionViewBeforDrag]), 0f);
                    translateAnimation.setDuration(400);
                    par.topMargin = (int) topMarginsViews[positionViewBeforDrag];
                    par.leftMargin = (int) leftMarginsViews[positionViewBeforDrag];
                    AnimationSet animationSet = createAnimationRota(1, 200);
                    animationSet.addAnimation(translateAnimation);
                    if (!CompatibilityUtil.isFroyo()) {
                        v.setScaleX(1.0f);
                        v.setScaleY(1.0f);
                        v.setAlpha(1.0f);
                    }
                    v.setLayoutParams(par);
                    v.startAnimation(animationSet);
                    // Hands touch interception back to the scroll view once the drag ends.
                    scrollView.requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves the book by the raw movement since the previous event, so the offset
                    // between finger and book stays constant.
                    par.topMargin = par.topMargin + (int) event.getRawY() - y;
                    par.leftMargin = par.leftMargin + (int) event.getRawX() - x;
                    v.setLayoutParams(par);
                    x = X;
                    y = Y;
                    // getLeft and the other edges come from the last completed layout pass, not
                    // from the margins just set.
                    Rect rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    // Once the dragged book leaves its own slot, move it into the slot it now overlaps
                    if (!Rect.intersects(rectViews[currentPosition], rect)) {
                        // Each slot the book overlaps becomes its new target, and both lists are
                        // reordered to place it there.
                        for (int i = 0; i < booksView.size(); i++) {
                            if (Rect.intersects(rectViews[i], rect)) {
                                positionViewBeforDrag = i;
                                int oldPosition = currentPosition;
                                // Moving earlier: inserting at i first shifts the old entry one
                                // place right, hence the removal at currentPosition + 1; moving D
                                // from 3 to 1 in [A,B,C,D,E] gives [A,D,B,C,D,E] and then
                                // [A,D,B,C,E].
                                if (currentPosition > i) {
                                    BookView bookView = booksView.get(currentPosition);
                                    // books is kept in the same order as booksView, offset by
                                    // ofsetPosition.
                                    books.add(ofsetPosition + i, bookView.book);
                                    books.get(ofsetPosition + i).position = i;
                                    booksView.add(i, bookView);
                                    books.remove(currentPosition + 1 + ofsetPosition);
                                    booksView.remove(currentPosition + 1);

                                    // For each slot whose occupant changed, shifts its stored top
                                    // margin by a height difference taken from the view that
                                    // indexOf finds for a fresh BookView carrying position j;
                                    // which view that is depends on BookView's equality.
                                    for (int j = 0; j < booksView.size(); j++) {
                                        if (j != booksView.get(j).position) {
                                            BookView bookViewTemp = new BookView(activity);
                                            bookViewTemp.position = j;
                                            int margin = (int) ((booksView.get(booksView.indexOf(bookViewTemp)).height) - (booksView.get(j).height));
                                            topMarginsViews[j] = topMarginsViews[j] + margin;
                                        }
                                    }
                                    currentPosition = i;
                                    booksView.get(i).position = i;
                                }

                                // Moving later: removing first shifts the following entries left,
                                // so the insert at i lands after them; moving B from 1 to 3 in
                                // [A,B,C,D,E] gives [A,C,D,E] and then [A,C,D,B,E].
                                if (currentPosition < i) {
                                    BookView bookView = booksView.get(currentPosition);
                                    booksView.remove(currentPosition);
                                    books.remove(currentPosition + ofsetPosition);
                                    booksView.add(i, bookView);
                                    books.add(ofsetPosition + i, bookView.book);
                                    books.get(ofsetPosition + i).position = i;
                                    for (int j = 0; j < booksView.size(); j++) {
                                        if (j != booksView.get(j).position) {
                                            BookView bookViewTemp = new BookView(activity);
                                            bookViewTemp.position = j;

                                            int margin = (int) ((booksView.get(booksView.indexOf(bookViewTemp)).height) - (booksView.get(j).height));
                                            topMarginsViews[j] = topMarginsViews[j] + margin;
                                        }
                                    }
                                    currentPosition = i;
                                    booksView.get(i).position = i;
                                }

                                // Books whose slot changed, except the dragged one that follows
                                // the finger, are laid out at their new slot and slide in from the
                                // old one over 200 ms; their position is then updated so they are
                                // not animated again.
                                for (int j = 0; j < booksView.size(); j++) {
                                    if (j != booksView.get(j).position && j != currentPosition) {
                                        TranslateAnimation translateAnimation1 = new TranslateAnimation((float) (leftMarginsViews[booksView.get(j).position] - leftMarginsViews[j]), 0f,
                                                (float) (topMarginsViews[booksView.get(j).position] - topMarginsViews[j]), 0f);
                                        RelativeLayout.LayoutParams animLP1 = (RelativeLayout.LayoutParams) booksView.get(j).getLayoutParams();
                                        translateAnimation1.setDuration(200);
                                        AnimationSet animationSet1 = new AnimationSet(true);
                                        animationSet1.addAnimation(translateAnimation1);
                                        animLP1.leftMargin = (int) leftMarginsViews[j];
                                        animLP1.topMargin = (int) topMarginsViews[j];
                                        booksView.get(j).position = j;
                                        booksView.get(j).setLayoutParams(animLP1);
                                        booksView.get(j).startAnimation(animationSet1);
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
            return true;
        }
    };

    // Endless wobble animation shown on books while the shelf is in edit mode
    private static AnimationSet createAnimationRota(int j, int startOffset) {
        AnimationSet animationSet = new AnimationSet(true);
        // Bobs the book 3 px up and down while rotating it 1.5 degrees either way about its
        // centre, both repeating forever and reversing each cycle.
        TranslateAnimation translateAnimation = new TranslateAnimation(0f, 0f, -3, 3);


        translateAnimation.setRepeatMode(Animation.REVERSE);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.getFillAfter();
        // Each cycle lasts j + 100 ms, so different j values keep the books out of step.
        translateAnimation.setDuration(j + 100);
        translateAnimation.setStartTime(startOffset);
        translateAnimation.setInterpolator(new LinearInterpolator());


        RotateAnimation rotateAnimation = new RotateAnimation(-1.5f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatMode(Animation.REVERSE);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.getFillAfter();
        rotateAnimation.setDuration(j + 100);
        rotateAnimation.setStartTime(startOffset);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(rotateAnimation);
        return animationSet;
    }

    /**
     * Stores the view's height after its first layout and then unregisters, so later layouts never
     * overwrite it; the two removal calls cover platforms before API 16 and from API 16, where the
     * method was renamed.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener(final BookView view, int i) {
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.height = view.getHeight();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        };
    }
}
