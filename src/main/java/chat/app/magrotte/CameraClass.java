package chat.app.magrotte;

/**
 * Camera holder type of Infos.cameraClass; the field is declared but never assigned or used.
 */
public class CameraClass {
}
