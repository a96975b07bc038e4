package com.badlogic.gdx.lang;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.utils.Array;

/**
 * Mutable holders for values that lambdas change, and a per-thread stack of such holders to borrow
 * from without allocating. Each borrow must be matched by a release of the same kind, in reverse
 * order.
 */
public class Box {

    public static class Integer {
        private int value;

        public Integer(int value) {
            this.value = value;
        }

        public int get() {
            return value;
        }

        public Integer set(int value) {
            this.value = value;
            return this;
        }

        public Integer add(int value) {
            this.value += value;
            return this;
        }
    }

    public static class Boolean {
        private boolean value;

        public Boolean(boolean value) {
            this.value = value;
        }

        public boolean get() {
            return value;
        }

        public Boolean set(boolean value) {
            this.value = value;
            return this;
        }
    }

    public static class Float {
        private float value;

        public Float(float value) {
            this.value = value;
        }

        public float get() {
            return value;
        }

        public Float set(float value) {
            this.value = value;
            return this;
        }
    }

    public static class Reference<T> {
        private T value;

        public Reference(T value) {
            this.value = value;
        }

        public T get() {
            return value;
        }

        public Reference<T> set(T value) {
            this.value = value;
            return this;
        }

        public boolean isNull() {
            return value == null;
        }
    }

    /**
     * Calls the function with a borrowed integer holder set to 0, and returns its final value.
     */
    public static int withInteger(Consumer<Integer> function) {
        Integer box = borrowInteger();
        try {
            function.accept(box);
            return box.get();
        } finally {
            releaseInteger();
        }
    }

    /**
     * Calls the function with a borrowed boolean holder set to false, and returns its final value.
     */
    public static boolean withBoolean(Consumer<Boolean> function) {
        Boolean box = borrowBoolean();
        try {
            function.accept(box);
            return box.get();
        } finally {
            releaseBoolean();
        }
    }

    /**
     * Calls the function with a borrowed float holder set to 0, and returns its final value.
     */
    public static float withFloat(Consumer<Float> function) {
        Float box = borrowFloat();
        try {
            function.accept(box);
            return box.get();
        } finally {
            releaseFloat();
        }
    }

    /**
     * Returns a holder set to 0 from this thread's stack.
     */
    public static Integer borrowInteger() {
        Stack stack = stacks.get();
        if (stack.integersUsed == stack.integers.size) {
            stack.integers.add(new Integer(0));
        }
        return stack.integers.get(stack.integersUsed++).set(0);
    }

    public static void releaseInteger() {
        stacks.get().integersUsed--;
    }

    /**
     * Returns a holder set to false from this thread's stack.
     */
    public static Boolean borrowBoolean() {
        Stack stack = stacks.get();
        if (stack.booleansUsed == stack.booleans.size) {
            stack.booleans.add(new Boolean(false));
        }
        return stack.booleans.get(stack.booleansUsed++).set(false);
    }

    public static void releaseBoolean() {
        stacks.get().booleansUsed--;
    }

    private static Float borrowFloat() {
        Stack stack = stacks.get();
        if (stack.floatsUsed == stack.floats.size) {
            stack.floats.add(new Float(0.0f));
        }
        return stack.floats.get(stack.floatsUsed++).set(0.0f);
    }

    private static void releaseFloat() {
        stacks.get().floatsUsed--;
    }

    private static class Stack {
        final Array<Integer> integers = new Array<>(Integer.class);
        int integersUsed;
        final Array<Boolean> booleans = new Array<>(Boolean.class);
        int booleansUsed;
        final Array<Float> floats = new Array<>(Float.class);
        int floatsUsed;
    }

    private static final ThreadLocal<Stack> stacks = ThreadLocal.withInitial(Stack::new);
}
