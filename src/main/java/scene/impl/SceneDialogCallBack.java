/*
 * Callback fired on a dialog confirm, passing any number of strings.
 */
package scene.impl;

public interface SceneDialogCallBack {

    void onConfirmClick(String... s);
}
