/*
 * Lets the user long-press a cell of a two-column grid and drag a floating snapshot of it across
 * pages, onto a delete band near the bottom, or onto another slot. Each down event installs a
 * long-click listener holding that event. The long click puts every grid in
 * MyFocusActivity.gridviews into edit mode and opens the snapshot window; onTouchEvent then drives
 * onDrag and finally onDrop or a cancel. Page turns and delete state pass through static Configure
 * fields and G_PageListener codes, and moveNum counts pages turned. Same-page drops animate both
 * cells, then swap them in the FocusTagAdapter.
 */
package com.norsazo.focus.view.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.focus.MyFocusActivity;
import com.norsazo.focus.adapter.FocusTagAdapter;
import com.norsazo.focus.clickEvent.DeleteFocusClick;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.db.model.FocusTagInfo;
import com.norsazo.focus.utils.Trace;
import com.norsazo.focus.utils.UIUtils;

public class DragGrid extends GridView {
    private int itemWidth;
    private int itemHeight;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    private int gridLeft;
    private int gridTop;
    private int mLastX;
    private int mLastY;
    private int dragPosition;
    private int dropPosition;
    private int dragViewLeft;
    private int dragViewTop;
    /**
     * Pages turned during the current drag, positive to the right. Touch x grows by one
     * screenWidth per page, so subtracting moveNum * screenWidth maps it back to the page in view.
     * onDrop resets it to 0.
     */
    int moveNum;
    /**
     * Consecutive MOVE events spent in a page-turn edge zone; a turn fires only once the count
     * passes 10.
     */
    int stopCount = 0;
    ViewGroup fromView;
    /**
     * Offset between the down point and the first MOVE point, captured while isCountXY is false,
     * so the mirror does not jump by that first step.
     */
    private int xtox, ytoy;
    private ImageView iv_drag;
    
    private G_ItemChangeListener itemListener;
    private G_PageListener pageListener;
    
    boolean isCountXY = false;
    boolean flag = false;
    
    Animation AtoB;
    Animation DelDone;
    
    Animation BtoA;
    private Context context;
    private Handler handler;
    
    /**
     * Only this constructor sets context and handler, which the long-click handler passes to every
     * DeleteFocusClick it creates.
     */
    public DragGrid(Context context, Handler handler) {
        super(context);
        this.context = context;
        this.handler = handler;
    }
    
    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setLongFlag(boolean temp) {
        flag = temp;
    }
    
    /**
     * Overload taking the ACTION_DOWN event: it installs a listener that closes over that event
     * and returns the normal intercept result, so registering never takes the gesture by itself.
     */
    public boolean setOnItemLongClickListener(final MotionEvent ev) {
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                
                // Coordinates come from the captured down event, not from the moment of the long
                // press, and become the origin for every later drag offset.
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                mLastX = x;
                mLastY = y;
                dragPosition = dropPosition = position;
                
                if (dragPosition == AdapterView.INVALID_POSITION) {
                    return false;
                }
                
                // getChildAt counts only visible children, so the adapter position is shifted by
                // the first visible position. A cell without a tag is never dragged.
                fromView = (ViewGroup) getChildAt(dragPosition
                        - getFirstVisiblePosition());
                
                if (fromView.getTag() == null) {
                    return false;
                }
                
                gridTop = getTop();
                
                gridLeft = getLeft();
                
                itemHeight = fromView.getHeight();
                itemWidth = fromView.getWidth();
                
                dragViewLeft = fromView.getLeft();
                dragViewTop = fromView.getTop();
                
                ScaleAnimation sc = new ScaleAnimation(1.0f, 0.95f, 1.0f, 0.95f,
                        itemWidth / 2, itemHeight / 2);
                sc.setFillAfter(true);
                sc.setDuration(300);
                
                ViewGroup viewGroup;
                // Edit mode covers every registered grid, not just this one. Each tagged cell
                // shows its delete icon and shrinks to 95% around its centre, staying shrunk
                // through fillAfter. Its icon gets a DeleteFocusClick for that item's id.
                for (int j = 0; j < MyFocusActivity.gridviews.size(); j++) {
                    Configure.CURRENT_MODE = 1;
                    viewGroup = MyFocusActivity.gridviews.get(j);
                    for (int i = 0; i < viewGroup.getChildCount(); i++) {
                        View temp = viewGroup.getChildAt(i);
                        if (temp.getTag() == null) {
                            continue;
                        }
                        View tempView = temp.findViewById(R.id.grid);
                        ImageView tempClose = (ImageView) temp
                                .findViewById(R.id.delete_icon);
                        tempClose.setVisibility(View.VISIBLE);
                        tempView.startAnimation(sc);
                        
                        FocusTagInfo focusInfo = (FocusTagInfo) temp.getTag();
                        tempClose.setOnClickListener(new DeleteFocusClick(
                                context, handler, focusInfo.getId(), 0));
                    }
                }
                
                // Destroying the old cache before enabling it forces a fresh snapshot of the cell
                // as it looks now.
                fromView.setDrawingCacheBackgroundColor(0);
                fromView.destroyDrawingCache();
                fromView.setDrawingCacheEnabled(true);
                Bitmap bm = Bitmap.createBitmap(fromView.getDrawingCache());
                // 浮动镜像显示这张图,所以不回收它
                startDrag(Bitmap.createBitmap(bm, 0, 0,
                        bm.getWidth(), bm.getHeight()), x, y);
                
                Trace.log("left:" + gridLeft + "==top:" + gridTop + "X:" + ev.getX() + "Y:"
                        + ev.getY());
                Configure.isMove = false;
                return true;
            }
        });
        
        return super.onInterceptTouchEvent(ev);
        
    }
    
    // 按下时注册长按监听
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            return setOnItemLongClickListener(ev);
        }
        
        return super.onInterceptTouchEvent(ev);
    }
    
    // 创建拖动的镜像
    private void startDrag(Bitmap bm, int x, int y) {
        // The window service hosts the mirror as its own window. stopDrag first removes any mirror
        // still up, so only one exists at a time.
        windowManager = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        
        // 隐藏这个item
        fromView.setVisibility(View.GONE);
        
        stopDrag();
        
        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        // The cell's left/top plus the grid's offset, with UIUtils.headHeight() added to y. These
        // are the same terms onDrag uses, so the first move leaves the mirror in place.
        windowParams.x = dragViewLeft + gridLeft;
        windowParams.y = dragViewTop + gridTop + UIUtils.headHeight();
        windowParams.alpha = 0.8f;
        windowParams.height = itemHeight + 10;
        windowParams.width = itemWidth + 10;
        
        iv_drag = new ImageView(getContext());
        iv_drag.setImageBitmap(bm);
        windowManager.addView(iv_drag, windowParams);
        
        iv_drag.startAnimation(AnimationUtils.loadAnimation(getContext(),
                R.anim.del_done));
        
        AlphaAnimation alpha = new AlphaAnimation(0, 0);
        fromView.startAnimation(alpha);
        // Code 1 tells the page listener a drag started. setPageListener must have been called
        // before any drag, because every page call here and in onDrag and onDrop is made without a
        // check.
        pageListener.page(1, -100);
        
    }
    
    // 处理移动效果
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        
        // Touches are handled only while a mirror is up and the drag position is valid; the
        // superclass still receives every event.
        if (iv_drag != null && dragPosition != AdapterView.INVALID_POSITION) {
            
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            
            switch (ev.getAction()) {
                
                // UP ends the drag: the mirror window is removed first, then onDrop chooses
                // between delete, a cross-page move and a same-page swap.
                case MotionEvent.ACTION_UP:
                    stopDrag();
                    
                    onDrop(x, y);
                    break;
                case MotionEvent.ACTION_DOWN:
                    
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // 手势被拿走:收起镜像,藏起的格子显示回来
                    stopDrag();
                    fromView.setVisibility(View.VISIBLE);
                    break;
                
                case MotionEvent.ACTION_MOVE:
                    if (!isCountXY) {
                        xtox = x - mLastX;
                        ytoy = y - mLastY;
                        isCountXY = true;
                    }
                    
                    onDrag(x, y);
                    break;
            }
        }
        
        return super.onTouchEvent(ev);
    }
    
    // 拖动中：移动镜像，判断删除区域和翻页
    private void onDrag(int x, int y) {
        // Example: down at x 120 and first move at 130 give xtox 10; at x 150 the mirror sits 20
        // px right of the cell's start. After a page turn, moveNum * screenWidth is taken off so
        // the mirror keeps tracking the finger on the page in view.
        if (iv_drag != null) {
            // 设置坐标
            windowParams.x = x - mLastX - xtox
                    + dragViewLeft + gridLeft - moveNum * Configure.screenWidth;
            windowParams.y = y - mLastY - ytoy
                    + dragViewTop + gridTop + UIUtils.headHeight();
            
            windowManager.updateViewLayout(iv_drag, windowParams);
        }
        
        int areaTag = 0;
        // The delete band is y + gridTop strictly between del and del + 50dp. E.g. screenHeight
        // 1920, head and foot 150 each and 50dp = 150 give del 1470, so the band is 1470 to 1620,
        // both ends excluded. Inside it, code 2 is sent on every move.
        int del = Constant.screenHeight - UIUtils.headHeight()
                - UIUtils.footHeight()
                - UIUtils.dip2px(50);
        Trace.log(y + gridTop + "====" + del );
        
        if (y + gridTop > del && y + gridTop< del + UIUtils.dip2px(50)) {
            areaTag = 2;
            pageListener.page(areaTag, -100);
        } else {
            // Outside the band, code 3 is sent on each move while Configure.isDelDark is set.
            if (Configure.isDelDark) {
                pageListener.page(3, -200);
            }
            // The right zone is x at least (moveNum + 1) * screenWidth - 20 * screenDensity; the
            // left zone is x at most moveNum * screenWidth. Leaving both zones, or a turn in
            // progress, resets stopCount; staying in one for 11 moves turns the page if one exists
            // that way. E.g. screenWidth 1080, density 3 and moveNum 0 give a right zone from 1020
            // and a left zone at x <= 0; after a right turn these become 2100 and 1080.
            if (moveNum > 0) {
                if ((!(x >= ((moveNum + 1) * Configure.screenWidth - Configure.screenDensity * 20)) && (!(x <= moveNum * Configure.screenWidth)))
                        || Configure.isChangingPage) {
                    stopCount = 0;
                } else {
                    stopCount = stopCount + 1;
                }
                if (stopCount > 10) {
                    stopCount = 0;
                    
                    if (x >= ((moveNum + 1) * Configure.screenWidth - Configure.screenDensity * 20)
                            && Configure.curentPage < Configure.countPages - 1) {// 让item只要靠近右边的一点点就会翻页
                        // While isChangingPage is true, every move resets stopCount, so no second
                        // turn can start. Code 0 carries the new page index.
                        Configure.isChangingPage = true;
                        pageListener.page(0, ++Configure.curentPage);
                        moveNum = moveNum + 1;
                    } else if ((x <= (moveNum * Configure.screenWidth) && Configure.curentPage > 0)) {// 让item只要靠近左边的一点点就会翻页
                        Configure.isChangingPage = true;
                        pageListener.page(0, --Configure.curentPage);
                        moveNum = moveNum - 1;
                    }
                }
                
            } else {

                if ((!(x >= ((moveNum + 1) * Configure.screenWidth - Configure.screenDensity * 20)) && (!(x <= moveNum * Configure.screenWidth)))
                        || Configure.isChangingPage) {
                    stopCount = 0;
                } else {
                    stopCount = stopCount + 1;
                }
                if (stopCount > 10) {
                    stopCount = 0;
                    
                    if (x >= ((moveNum + 1) * Configure.screenWidth - Configure.screenDensity * 20)
                            && Configure.curentPage < Configure.countPages - 1) {// 让item只要靠近右边的一点点就会翻页
                        Configure.isChangingPage = true;
                        pageListener.page(0, ++Configure.curentPage);
                        moveNum = moveNum + 1;
                    } else if ((x <= (moveNum * Configure.screenWidth) && Configure.curentPage > 0)) {// 让item只要靠近左边的一点点就会翻页
                        Configure.isChangingPage = true;
                        pageListener.page(0, --Configure.curentPage);
                        moveNum = moveNum - 1;
                    }
                }

            }
        }
    }
    
    public void setPageListener(G_PageListener pageListener) {
        this.pageListener = pageListener;
    }
    
    public void setOnItemChangeListener(G_ItemChangeListener itemListener) {
        this.itemListener = itemListener;
    }
    
    private void onDrop(int x, int y) {
        fromView.setDrawingCacheBackgroundColor(0);
        
        Configure.isMove = false;
        
        // Delete path: the hidden cell reappears to spin and fade. Only when that animation ends
        // is the position stored in Configure.removeItem and code 5 sent.
        if (Configure.isDelDark) {
            moveNum = 0;
            DelDone = getDelAnimation(x, y);
            DelDone.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    Configure.removeItem = dragPosition;
                    pageListener.page(5, -300);// 删除item
                }
            });

            fromView.setVisibility(View.VISIBLE);

            fromView.startAnimation(DelDone);

        } else {
            pageListener.page(4, -300);
            // The drop point is moved back onto the page in view before hit testing. A miss keeps
            // dropPosition equal to dragPosition from the long press.
            int position = pointToPosition(x - moveNum * Configure.screenWidth, y);// 一定要考虑到页面的问题
            if (position != AdapterView.INVALID_POSITION) {
                dropPosition = position;
            }
            // 在不同的页面内改变
            if (moveNum != 0) {
                // Cross-page moves go to the item listener with the number of pages turned; it
                // must be set before such a drop.
                itemListener.change(dragPosition, dropPosition, moveNum);
                moveNum = 0;
                // 在同一页内改变
            } else {
                moveNum = 0;
                ViewGroup viewGroup = (ViewGroup) getChildAt(dropPosition
                        - getFirstVisiblePosition());
                final FocusTagAdapter dragAdapter = (FocusTagAdapter) getAdapter();
                // Reads the layout as two columns: position % 2 is the column and position / 2 the
                // row. The dragged cell is drawn at the drop slot and the target slides to the
                // drag slot. E.g. dragging 0 onto 3 gives the dragged cell X 1, Y 1 (one cell
                // right, one down), and cell 3 moves by X -1, Y -1.
                if (dragPosition % 2 == 0) {
                    AtoB = getDownAnimation((dropPosition % 2 == dragPosition % 2) ? 0 : 1, dropPosition / 2 - dragPosition / 2);//加入动画
                    if (dropPosition != dragPosition) {
                        Animation bToA = getMyAnimation((dragPosition % 2 == dropPosition % 2) ? 0 : -1, dragPosition / 2 - dropPosition / 2);
                        viewGroup.startAnimation(bToA);
                    }
                } else {
                    AtoB = getDownAnimation((dropPosition % 2 == dragPosition % 2) ? 0 : -1, dropPosition / 2 - dragPosition / 2);
                    if (dropPosition != dragPosition) {
                        Animation bToA = getMyAnimation((dragPosition % 2 == dropPosition % 2) ? 0 : 1, dragPosition / 2 - dropPosition / 2);
                        viewGroup.startAnimation(bToA);
                    }
                }

                // startDrag hid the item; it shows again to play its drop
                fromView.setVisibility(View.VISIBLE);
                fromView.startAnimation(AtoB);
                AtoB.setAnimationListener(new Animation.AnimationListener() {
                    
                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        // The data swap waits until the 550 ms drop animation ends; then the
                        // adapter is told to redraw in the new order.
                        dragAdapter.exchange(dragPosition, dropPosition);
                        dragAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }
    
    /**
     * Removes the mirror window. A second call does nothing because iv_drag is then null, and
     * onTouchEvent stops handling moves.
     */
    private void stopDrag() {
        if (iv_drag != null) {
            windowManager.removeView(iv_drag);
            iv_drag = null;
        }
    }
    
    /**
     * Slides a cell from its own place by X of its widths and Y of its heights over 550 ms,
     * holding the end position.
     */
    public Animation getMyAnimation(float X, float Y) {
        TranslateAnimation go = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, X, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, Y);
        go.setFillAfter(true);
        go.setDuration(550);
        return go;
    }
    
    // 拖动item落下时的动画
    public Animation getDownAnimation(float X, float Y) {
        // The translate has equal start and end, so the cell is shown fixed at the offset slot for
        // 550 ms. Meanwhile it fades in from 0.1 and shrinks from 1.2 scale about its top-left
        // corner.
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation go = new TranslateAnimation(Animation.RELATIVE_TO_SELF, X,
                Animation.RELATIVE_TO_SELF, X, Animation.RELATIVE_TO_SELF, Y, Animation.RELATIVE_TO_SELF,
                Y);
        go.setFillAfter(true);
        go.setDuration(550);
        
        AlphaAnimation alp = new AlphaAnimation(0.1f, 1.0f);
        alp.setFillAfter(true);
        alp.setDuration(550);
        
        ScaleAnimation sc = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f);
        sc.setFillAfter(true);
        sc.setDuration(550);
        
        set.addAnimation(go);
        set.addAnimation(alp);
        set.addAnimation(sc);
        return set;
    }
    
    // 删除item的动画
    public Animation getDelAnimation(int x, int y) {
        // Fades out while spinning once about its centre; fillAfter leaves the cell invisible
        // after 550 ms.
        AnimationSet set = new AnimationSet(true);
        RotateAnimation rtAni = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        
        rtAni.setFillAfter(true);
        rtAni.setDuration(550);
        
        AlphaAnimation alp = new AlphaAnimation(1.0f, 0.0f);
        alp.setFillAfter(true);
        alp.setDuration(550);
        
        set.addAnimation(alp);
        set.addAnimation(rtAni);
        
        return set;
    }
    
    /**
     * Called only for drops after at least one page turn; moveNum is positive for turns to the
     * right.
     */
    public interface G_ItemChangeListener {
        public void change(int dragePosition, int dropPosition, int moveNum);
    }
    
    /**
     * Codes this class sends: 0 with the new page index, 1 on drag start, 2 inside the delete
     * band, 3 outside it while isDelDark is set, 4 on a drop that does not delete, 5 after the
     * delete animation. Apart from code 0, nowPage is -100, -200 or -300.
     */
    public interface G_PageListener {
        public void page(int areaTag, int nowPage);
    }
}
