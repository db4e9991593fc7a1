package dev.abhishek.blazeapp.ottoEvents;

/**
 * The tweet layout chosen in ChooseLayoutActivity; odd numbers are the dark variants.
 */
public class OnLayoutChanged
{
    int layout;

    public OnLayoutChanged(int layout) {
        this.layout = layout;
    }

    public int getLayout() {
        return layout;
    }
}
