/*
 * Displays a guide picture over the layout and closes on any click. If imageName is anything other
 * than "image195", the layout's own image is replaced by the texture imageName + ".png", placed at
 * the same coordinates.
 */
package lorvinia.pages.dialogs;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import psd.reflect.PsdAn;
import psd.reflect.PsdGroup;

import lorvinia.utils.Superm3DialogAdapter;

@PsdAn("scenes/GameGuide.json")
public class GameGuideDialog extends Superm3DialogAdapter {
    String imageName;
    public GameGuideDialog(String imageName) {
        this.imageName = imageName;
    }

    @Override
    protected void doCreate(PsdGroup psdGroup) {


        // The position is read before the original image is removed because the replacement image
        // reuses it.
        float ox = findActor("image195").getX();
        float oy = findActor("image195").getY();

        if (!imageName.equals("image195")) {
            findActor("image195").remove();
            Texture texture = get(imageName + ".png", Texture.class);
            Image image = new Image(texture);
            image.setPosition(ox,oy);
            psdGroup.addActor(image);

        }
        // The listener sits on the whole group, so a click anywhere closes the dialog.
        psdGroup.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });



    }
}
