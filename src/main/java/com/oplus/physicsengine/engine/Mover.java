/*
 * Holds the per-object settings and engine links for something the physics engine moves. These
 * cover shape, frame and active rectangles, constraint type, bounds side, damping and the fling
 * flag, plus the Body and LinkedBody attached to it. MoverBuilder creates one Mover up front, and
 * each with call forwards to the matching setter, so build hands back that same instance rather
 * than a copy. The linked body, its flag and the hook point can be set only from within the
 * package.
 */
package com.oplus.physicsengine.engine;

import android.graphics.Rect;

import com.oplus.physicsengine.common.Vector2D;

import format.BoundsSideFormatter;
import physics.Body;

/**
 * 被物理引擎影响的对象。
 */
public class Mover {
    /**
     * Mover的基本形状，如同Rectangle与Circle
     */
    public enum BaseShape {
        /**
         * 长方形。
         */
        RECTANGLE,
        /**
         * 圆形。
         */
        CIRCLE
    }

    private LinkedBody linkedBody = null;
    private Object author = null;
    private Body body = null;
    private Rect frame = new Rect();
    private BaseShape shape = BaseShape.RECTANGLE;
    private int constraintType = 1;
    /**
     * Defaults to 15, and toString prints it through BoundsSideFormatter rather than as a raw
     * number.
     */
    private int boundsSide = 15;
    /**
     * Stays -1 until setLinearDamping or the builder assigns a value.
     */
    private float linearDamping = -1;
    private Rect activeRect = new Rect();
    private boolean enableFling = true;
    private boolean enableOverBounds = true;
    private boolean hasLinkedToBody = false;
    private Vector2D constraintPosition;
    /**
     * Final and updated in place, so a Vector2D obtained from getHookPosition reflects later hook
     * changes.
     */
    private final Vector2D hookPosition = new Vector2D(0.0f, 0.0f);

    public Rect getActiveRect() {
        return activeRect;
    }

    Body getBody() {
        return body;
    }

    /**
     * 获取该mover的boundsSide
     */
    int getBoundsSide() {
        return boundsSide;
    }

    /**
     * 获取刚体约束类型
     */
    public int getConstraintType() {
        return constraintType;
    }

    /**
     * Returns the stored Rect itself, so a caller that edits it changes this mover's frame.
     */
    public Rect getFrame() {
        return frame;
    }

    /**
     * 获取该刚体的Hook点位置
     */
    Vector2D getHookPosition() {
        return hookPosition;
    }

    public float getLinearDamping() {
        return linearDamping;
    }

    LinkedBody getLinkedBody() {
        return linkedBody;
    }

    /**
     * 获取该刚体的约束位置
     */
    public Vector2D getConstraintPosition() {
        return constraintPosition;
    }

    public BaseShape getShape() {
        return shape;
    }

    public boolean isEnableFling() {
        return enableFling;
    }

    boolean hasLinkedToBody() {
        return hasLinkedToBody;
    }

    /**
     * Keeps the caller's Rect by reference and replaces the empty Rect made at construction, so
     * later edits to that Rect show through getActiveRect.
     */
    public void setActiveRect(Rect activeRect) {
        this.activeRect = activeRect;
    }

    public void setAuthor(Object author) {
        this.author = author;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public void setBoundsSide(int boundsSide) {
        this.boundsSide = boundsSide;
    }

    public void setConstraintType(int constraintType) {
        this.constraintType = constraintType;
    }

    public void setEnableFling(boolean enableFling) {
        this.enableFling = enableFling;
    }

    public void setFrame(Rect frame) {
        this.frame = frame;
    }

    /**
     * Copies the coordinates into the existing vector instead of replacing it, which keeps any
     * reference handed out earlier current.
     */
    void setHookPosition(float x, float y) {
        hookPosition.set(x, y);
    }

    @Override
    public String toString() {
        // Ends with hashCode, which Mover does not override, so log lines for movers with equal
        // fields can still be told apart.
        return "Mover{" +
                "author=" + author +
                ", body=" + body +
                ", frame=" + frame +
                ", shape=" + shape +
                ", constraintType=" + constraintType +
                ", linearDamping=" + linearDamping +
                ", activeRect=" + activeRect +
                ", enableFling=" + enableFling +
                ", enableOverBounds=" + enableOverBounds +
                ", hasLinkedToBody=" + hasLinkedToBody +
                ", constraintPosition=" + constraintPosition +
                ", hookPosition=" + hookPosition +
                ", boundsSide=" + BoundsSideFormatter.format(boundsSide) +
                "}@" + hashCode();
    }

    public void setLinearDamping(float linearDamping) {
        this.linearDamping = linearDamping;
    }

    void setHasLinkedToBody(boolean hasLinkedToBody) {
        this.hasLinkedToBody = hasLinkedToBody;
    }

    void setLinkedBody(LinkedBody linkedBody) {
        this.linkedBody = linkedBody;
    }

    public void setShape(BaseShape shape) {
        this.shape = shape;
    }

    /**
     * Each builder owns exactly one Mover and build does not copy it, so with calls made after
     * build still modify the returned object and repeated build calls return the same instance.
     */
    public static final class MoverBuilder {
        private final Mover mover;

        public MoverBuilder() {
            mover = new Mover();
        }

        public Mover build() {
            return mover;
        }

        public MoverBuilder withActiveRect(Rect activeRect) {
            mover.setActiveRect(activeRect);
            return this;
        }

        public MoverBuilder withAuthor(Object author) {
            mover.setAuthor(author);
            return this;
        }

        public MoverBuilder withBoundsSide(int boundsSide) {
            mover.setBoundsSide(boundsSide);
            return this;
        }

        public MoverBuilder withConstraintType(int constraintType) {
            mover.setConstraintType(constraintType);
            return this;
        }

        public MoverBuilder withEnableFling(boolean enableFling) {
            mover.setEnableFling(enableFling);
            return this;
        }

        public MoverBuilder withFrame(Rect frame) {
            mover.setFrame(frame);
            return this;
        }

        public MoverBuilder withLinearDamping(float linearDamping) {
            mover.setLinearDamping(linearDamping);
            return this;
        }

        public MoverBuilder withShape(BaseShape shape) {
            mover.setShape(shape);
            return this;
        }
    }
}
