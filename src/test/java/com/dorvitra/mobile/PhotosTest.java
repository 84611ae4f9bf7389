/*
 * Drives the photo screens end to end under Robolectric. Each test creates members, albums, photos
 * or comments directly in the in-memory site state (PhotosState, FriendsState, MessagesState),
 * logs in through the form, and builds each activity with the Intent extras the app passes. It
 * then taps views, list rows and dialog items and checks both the screen text and the state
 * objects. Robolectric only records the activities a screen starts, so startedBy captures each
 * started Intent and the test builds the next activity from it. The UI helpers idle the main
 * looper after acting, and waitFor and waitForToast poll until asynchronous requests have landed.
 */
package com.dorvitra.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import com.dorvitra.mobile.activities.ActivityHostFragment;
import com.dorvitra.mobile.activities.AlbumCustomListActivity;
import com.dorvitra.mobile.activities.AlbumsActivity;
import com.dorvitra.mobile.activities.CommentsActivity;
import com.dorvitra.mobile.activities.MainActivity;
import com.dorvitra.mobile.activities.PhotoCommentsActivity;
import com.dorvitra.mobile.activities.PhotoPickerActivity;
import com.dorvitra.mobile.activities.RecentThumbnailsActivity;
import com.dorvitra.mobile.activities.SinglePhotoActivity;
import com.dorvitra.mobile.activities.StickerActivity;
import com.dorvitra.mobile.activities.ThumbnailsActivity;
import com.dorvitra.mobile.utils.Server;
import com.melnorio.mediapickerinstagram.commons.models.Session;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import site.FriendsState;
import site.Member;
import site.MessagesState;
import site.PhotosState;

/** Albums, album photos, recent photos, one photo, comments, the photo comments inbox, album access lists, uploads and stickers. */
public class PhotosTest extends AppTestBase {
    /**
     * Counter shared by every test in the class; member increments it before use, so the first
     * member made gets 1 after its name, and later members get 2, 3 and so on.
     */
    private static int serial;

    // ---- albums ----

    @Test
    public void myAlbumsCreateTwoAndOpenOne() {
        Member me = member("Ada");
        AlbumsActivity albums = open(login(me), "Albums", AlbumsActivity.class);
        // The single row at first is the member's Default album, which albumsOf does not return:
        // after two creations the list shows 3 rows while albumsOf yields 2.
        waitFor("my albums", () -> count(list(albums)) == 1);
        assertEquals("My Albums", text(albums, R.id.featureTitle));

        createAlbum(albums, "Beach", DialogInterface.BUTTON_POSITIVE);
        waitFor("the new album", () -> count(list(albums)) == 2);
        // The neutral button creates the album flagged adult, as mine.get(1).adult confirms below;
        // the positive button created Beach without that flag.
        createAlbum(albums, "Night out", DialogInterface.BUTTON_NEUTRAL);
        waitFor("the second album", () -> count(list(albums)) == 3);
        List<PhotosState.Album> mine = photos().albumsOf(me.id);
        assertEquals(2, mine.size());
        assertEquals("Beach", mine.get(0).name);
        assertTrue(mine.get(1).adult);
        // Created albums show their photo count in parentheses, Beach (0), while the Default row
        // shows the bare name.
        assertEquals("Default", text(row(list(albums), 0), R.id.text));
        assertEquals("Beach (0)", text(row(list(albums), 1), R.id.text));

        // A one-byte photo is added to Beach through the state, not the UI, before its row is
        // opened.
        photos().addPhoto(me.id, mine.get(0).id, "", false, new byte[] {1});
        // Clicking row 1 (Beach) starts ThumbnailsActivity; the Intent carries the album id, the
        // owner's id and the permission name, which is Everyone for a new album.
        Intent opened = startedBy(albums, () -> click(list(albums), 1));
        assertEquals(ThumbnailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(mine.get(0).id, opened.getStringExtra("albumId"));
        assertEquals(me.id, opened.getStringExtra("userId"));
        assertEquals("Everyone", opened.getStringExtra("albumPermissionName"));
    }

    @Test
    public void creatingAnAlbumWithoutNameOrTwiceIsRefused() {
        Member me = member("Bea");
        AlbumsActivity albums = open(login(me), "Albums", AlbumsActivity.class);
        waitFor("my albums", () -> count(list(albums)) == 1);
        // An empty name is refused by toast and nothing is added; the later size check of 1 covers
        // this and the duplicate.
        createAlbum(albums, "", DialogInterface.BUTTON_POSITIVE);
        waitForToast("Please enter a name for the album.");
        createAlbum(albums, "Trips", DialogInterface.BUTTON_POSITIVE);
        waitFor("the album", () -> count(list(albums)) == 2);
        // The duplicate check ignores case: trips is refused with a toast naming the existing
        // Trips.
        createAlbum(albums, "trips", DialogInterface.BUTTON_POSITIVE);
        waitForToast("You already have an album called Trips.");
        assertEquals(1, photos().albumsOf(me.id).size());
    }

    @Test
    public void anotherMembersAlbumsHidePrivateOnesAndShareTheLink() {
        Member me = member("Cy"), owner = member("Dee");
        // Open holds two photos, Close friends holds one and is limited to FRIENDS by setting acl
        // directly; Cy and Dee are never befriended.
        PhotosState.Album open = album(owner, "Open", 2);
        PhotosState.Album friendsOnly = album(owner, "Close friends", 1);
        friendsOnly.acl = PhotosState.FRIENDS;
        login(me);
        AlbumsActivity albums = albumsOf(owner);
        // Three rows: Default plus the two albums.
        waitFor("the albums", () -> count(list(albums)) == 3);
        assertEquals(owner.nickname + "'s Albums", text(albums, R.id.featureTitle));
        // Row 1 (Open) shows its cherry bomb button, and row 2 (the friends-only album) shows its
        // overlay.
        assertEquals(View.VISIBLE, row(list(albums), 1).findViewById(R.id.cherry_bomb).getVisibility());
        assertEquals(View.VISIBLE, row(list(albums), 2).findViewById(R.id.overlay).getVisibility());

        // Clicking the restricted row still starts ThumbnailsActivity; the screen built from that
        // Intent refuses with a toast and leaves its grid empty.
        ThumbnailsActivity hidden = Robolectric.buildActivity(ThumbnailsActivity.class,
                startedBy(albums, () -> click(list(albums), 2))).setup().get();
        waitForToast("Only " + owner.nickname + "'s friends can see this album.");
        assertEquals(0, count(hidden.thumbnailsGrid));

        // The share button opens a dialog whose item 0 starts an ACTION_SEND Intent; its text ends
        // with the albums link for the owner's id.
        tap(albums.findViewById(R.id.shareBtn));
        Intent share = startedBy(albums, () -> pickItem(dialog(), 0));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("alt.php?n=albums&a=" + owner.id));
        // Viewing and sharing left Open's two photos in place.
        assertEquals(2, photos().photosIn(owner.id, open.id).size());
    }

    @Test
    public void cherryBombIsPaidAndLikeasaurusNeedsMoreCredits() {
        Member me = member("Eve"), owner = member("Finn");
        PhotosState.Album trip = album(owner, "Trip", 2);
        login(me);
        AlbumsActivity albums = albumsOf(owner);
        waitFor("the albums", () -> count(list(albums)) == 2);

        // Cherry bomb on the two-photo Trip costs 25 credits; a new member holds 50 (see the
        // reward test: 50 + 5 = 55), so Eve ends at 25, and each photo gets an 11 rating from her.
        tap(row(list(albums), 1).findViewById(R.id.cherry_bomb));
        waitForToast("You gave 2 photos of " + owner.nickname + " 11 cherries each for 25 credits.");
        assertEquals(25, me.credits);
        for (PhotosState.Photo p : photos().photosIn(owner.id, trip.id)) assertEquals(11, (int) p.ratings.get(me.id));

        // Likeasaurus needs 100 credits; with 25 it is refused and no like is stored.
        tap(row(list(albums), 1).findViewById(R.id.likeasaurus));
        waitForToast("You need 100 credits to Likeasaurus this album. You have 25.");
        assertTrue(photos().photosIn(owner.id, trip.id).get(0).likes.isEmpty());

        // With credits set to 150 the same tap charges 100, leaving 50, and adds Eve to each
        // photo's likes.
        site.state().setCredits(me.id, 150);
        tap(row(list(albums), 1).findViewById(R.id.likeasaurus));
        waitForToast("You liked 2 photos of " + owner.nickname + " for 100 credits.");
        assertEquals(50, me.credits);
        for (PhotosState.Photo p : photos().photosIn(owner.id, trip.id)) assertTrue(p.likes.contains(me.id));
    }

    @Test
    public void aPickedAlbumTakesAnUpload() {
        Member me = member("Gus");
        PhotosState.Album target = album(me, "Pets", 0);
        login(me);
        // Static Server fields carry the picture to upload: a 40x30 bitmap is set as the user
        // photo and the photo list is set to null.
        Server.setUserPhoto(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        Server.setUserPhotos(null);
        // With isSelectOnly true, clicking album row 1 (Pets) opens the Upload photo as... dialog,
        // checked by its title.
        Intent pick = new Intent().putExtra("userId", me.id).putExtra("isSelectOnly", true);
        AlbumsActivity albums = Robolectric.buildActivity(AlbumsActivity.class, pick).setup().get();
        waitFor("the albums", () -> count(list(albums)) == 2);
        click(list(albums), 1);
        assertEquals("Upload photo as...", title(dialog()));
        // Item 2 of that dialog uploads; the wait polls the state until Pets holds one photo with
        // non-empty data.
        pickItem(dialog(), 2);
        waitFor("the upload", () -> photos().photosIn(me.id, target.id).size() == 1);
        assertTrue(photos().photosIn(me.id, target.id).get(0).data.length > 0);
    }

    // ---- album photos and access lists ----

    @Test
    public void albumPhotosOpenOneWithItsLikesAndRating() {
        Member me = member("Hal"), owner = member("Ivy");
        PhotosState.Album album = album(owner, "Garden", 3);
        // The first photo already has one like, from its owner, so the screen starts at Likes: 1.
        PhotosState.Photo first = photos().photosIn(owner.id, album.id).get(0);
        first.likes.add(owner.id);
        login(me);
        ThumbnailsActivity thumbs = thumbnails(owner, album);
        waitFor("the photos", () -> count(thumbs.thumbnailsGrid) == 3);
        assertEquals("Garden (3)", text(thumbs, R.id.featureTitle));
        // The add-photo button is hidden on another member's album;
        // myOwnPhotoHasNoLikeOrRateButtons checks it is visible on one's own.
        assertEquals(View.GONE, thumbs.findViewById(R.id.addPhoto).getVisibility());

        // Grid position 0 opens the first photo photosIn returns, the one liked above, as the
        // later likes check on first shows.
        Intent one = startedBy(thumbs, () -> click(thumbs.thumbnailsGrid, 0));
        assertEquals(SinglePhotoActivity.class.getName(), one.getComponent().getClassName());
        SinglePhotoActivity photo = Robolectric.buildActivity(SinglePhotoActivity.class, one).setup().get();
        waitFor("the photo's details", () -> text(photo, R.id.likesCount).equals("Likes: 1"));
        assertEquals("Rating: 0.00 (0 Votes)", text(photo, R.id.ratingAndVotes));
        assertEquals("0 Comments", text(photo, R.id.showComments));

        // Liking raises the count to 2 and records Hal; btn7 then rates it 7, shown as a 7.00
        // average over 1 vote.
        tap(photo.findViewById(R.id.likePhoto));
        waitFor("the like", () -> text(photo, R.id.likesCount).equals("Likes: 2"));
        assertTrue(first.likes.contains(me.id));
        tap(photo.findViewById(R.id.btn7));
        waitFor("the rating", () -> text(photo, R.id.ratingAndVotes).equals("Rating: 7.00 (1 Votes)"));
        assertEquals(7, (int) first.ratings.get(me.id));

        // A second like is refused by toast and the like set stays at two.
        tap(photo.findViewById(R.id.likePhoto));
        waitForToast("You already liked this photo.");
        assertEquals(2, first.likes.size());

        // The comment counter starts CommentsActivity keyed by the photo's checksum, which serves
        // as its photoId.
        Intent comments = startedBy(photo, () -> tap(photo.findViewById(R.id.showComments)));
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(first.checksum, comments.getStringExtra("photoId"));
    }

    @Test
    public void myOwnPhotoHasNoLikeOrRateButtons() {
        Member me = member("Jo");
        PhotosState.Album album = album(me, "Me", 2);
        // Opening Album photos from the main screen shows the Default album first, with 0 photos;
        // the album holding photos is built separately.
        ThumbnailsActivity thumbs = open(login(me), "Album photos", ThumbnailsActivity.class);
        waitFor("the Default album", () -> text(thumbs, R.id.featureTitle).equals("Default (0)"));
        ThumbnailsActivity mine = thumbnails(me, album);
        waitFor("the photos", () -> count(mine.thumbnailsGrid) == 2);
        // On one's own album the add button shows, while on the photo page the centre buttons and
        // rate bar are gone.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.addPhoto).getVisibility());
        SinglePhotoActivity photo = Robolectric.buildActivity(SinglePhotoActivity.class,
                startedBy(mine, () -> click(mine.thumbnailsGrid, 1))).setup().get();
        waitFor("the photo's details", () -> text(photo, R.id.showComments).equals("0 Comments"));
        assertEquals(View.GONE, photo.findViewById(R.id.centerBtns).getVisibility());
        assertEquals(View.GONE, photo.findViewById(R.id.rateBar).getVisibility());
    }

    @Test
    public void renameSetPermissionsAndDeleteAnAlbumFromRecentPhotos() {
        Member me = member("Kai");
        PhotosState.Album album = album(me, "Old name", 2);
        // Old name's two photos fill the recent grid; clicking one opens the pager, and the page's
        // albums button starts AlbumsActivity.
        RecentThumbnailsActivity recent = open(login(me), "Recent photos", RecentThumbnailsActivity.class);
        waitFor("recent photos", () -> count(recent.thumbnailsGrid) == 2);
        click(recent.thumbnailsGrid, 0);
        AlbumsActivity albums = Robolectric.buildActivity(AlbumsActivity.class,
                startedBy(recent, () -> tap(page(recent, 0).findViewById(R.id.showAlbums)))).setup().get();
        // Default plus Old name.
        waitFor("my albums", () -> count(list(albums)) == 2);
        ThumbnailsActivity thumbs = Robolectric.buildActivity(ThumbnailsActivity.class,
                startedBy(albums, () -> click(list(albums), 1))).setup().get();
        waitFor("the photos", () -> count(thumbs.thumbnailsGrid) == 2);

        // The rename dialog's view is the EditText itself; the new name reaches the state object,
        // and the title keeps the photo count, New name (2).
        albumOption(thumbs, "Change Album Name");
        ((EditText) shadowOf(dialog()).getView()).setText("New name");
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast("The album is now called New name.");
        assertEquals("New name", album.name);
        assertEquals("New name (2)", text(thumbs, R.id.featureTitle));

        // Dialog item 2 sets FAMILY, reported as Family Only in the toast and the permission
        // label.
        albumOption(thumbs, "Set Album Permissions");
        pickItem(dialog(), 2);
        waitForToast(album.name + " is now viewable by: Family Only.");
        assertEquals(PhotosState.FAMILY, album.acl);
        assertTrue(text(thumbs, R.id.albumPermission).endsWith("Family Only"));

        // Confirming deletion finishes the screen and removes both the album and its photos from
        // the state.
        albumOption(thumbs, "Delete Album");
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor("the screen to close", thumbs::isFinishing);
        assertTrue(photos().albumsOf(me.id).isEmpty());
        assertTrue(photos().photosIn(me.id, album.id).isEmpty());
    }

    @Test
    public void theDefaultAlbumCannotBeRenamed() {
        Member me = member("Lee");
        ThumbnailsActivity thumbs = open(login(me), "Album photos", ThumbnailsActivity.class);
        waitFor("the Default album", () -> text(thumbs, R.id.featureTitle).equals("Default (0)"));
        // The empty Default album shows a toast when opened, before its options are used.
        waitForToast("No photos in this album");
        // Renaming Default is answered by a dialog whose message refuses the change.
        albumOption(thumbs, "Change Album Name");
        ((EditText) shadowOf(dialog()).getView()).setText("Mine");
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("You can't change Default album's name", message(dialog()));
    }

    @Test
    public void aCustomListLetsChosenMembersSeeTheAlbum() {
        // Max befriends Ann and Bob; Cat stays a stranger, checked as refused at the end.
        Member me = member("Max"), ann = member("Ann"), bob = member("Bob"), cat = member("Cat");
        friends().befriend(me.id, ann.id);
        friends().befriend(me.id, bob.id);
        PhotosState.Album album = album(me, "Party", 1);
        login(me);
        ThumbnailsActivity thumbs = thumbnails(me, album);
        waitFor("the photos", () -> count(thumbs.thumbnailsGrid) == 1);
        albumOption(thumbs, "Set Album Permissions");
        // Picking item 3, Custom List, both shows a toast and starts AlbumCustomListActivity, so
        // the wait runs inside the action and the Intent is captured after it.
        Intent listIntent = startedBy(thumbs, () -> {
            pickItem(dialog(), 3);
            waitForToast("Party is now viewable by: Custom List.");
        });
        assertEquals(AlbumCustomListActivity.class.getName(), listIntent.getComponent().getClassName());

        AlbumCustomListActivity list = Robolectric.buildActivity(AlbumCustomListActivity.class, listIntent).setup().get();
        // Tab 0 lists suggested members; the test only needs at least three.
        waitFor("suggested members", () -> count(grid(list)) >= 3);
        Object suggested = grid(list).getAdapter();
        // Switching tabs swaps the grid's adapter; waiting for a different adapter object ensures
        // the count read belongs to the friends tab, Ann and Bob, not the old list.
        tabs(list).setCurrentTab(1);
        waitFor("my friends", () -> grid(list).getAdapter() != suggested && count(grid(list)) == 2);
        // Ticking both friends and pressing done adds them to album.custom; the toast is matched
        // only on its Added prefix.
        tick(grid(list), 0);
        tick(grid(list), 1);
        tap(list.findViewById(R.id.done));
        waitForToast("Added ");
        assertTrue(album.custom.contains(ann.id) && album.custom.contains(bob.id));

        Object friendsList = grid(list).getAdapter();
        tabs(list).setCurrentTab(3);
        waitFor("who can view", () -> grid(list).getAdapter() != friendsList && count(grid(list)) == 2);
        // Tab 3 lists who can view, Ann and Bob, in an order the test does not fix, so Ann's cell
        // is found by its recipientId text.
        int annAt = text(row(grid(list), 0), R.id.recipientId).equals(ann.id) ? 0 : 1;
        tick(grid(list), annAt);
        tap(list.findViewById(R.id.done));
        // Done now removes the ticked Ann, and the grid reloads with only Bob.
        waitForToast("Removed " + ann.nickname);
        waitFor("the list without her", () -> count(grid(list)) == 1);
        assertFalse(album.custom.contains(ann.id));

        // Bob, still on the list, sees the photo; Cat, never on it, gets the private toast.
        login(bob);
        ThumbnailsActivity seen = thumbnails(me, album);
        waitFor("the photo", () -> count(seen.thumbnailsGrid) == 1);
        login(cat);
        thumbnails(me, album);
        waitForToast("This album is private.");
    }

    // ---- recent photos ----

    @Test
    public void recentPhotosOfFriendsAndFamilyFullScreenLikeRateAndReport() {
        Member me = member("Ned"), pal = member("Pal"), kin = member("Kin"), stranger = member("Zed");
        friends().befriend(me.id, pal.id);
        friends().addToFamily(me.id, kin.id);
        // Five photos are added: one each by Pal, Kin, the stranger and Ned in album 0, and one of
        // Pal's in an album set to MYSELF.
        PhotosState.Photo palPhoto = photos().addPhoto(pal.id, "0", "", false, new byte[] {1});
        photos().addPhoto(kin.id, "0", "", false, new byte[] {1});
        photos().addPhoto(stranger.id, "0", "", false, new byte[] {1});
        photos().addPhoto(me.id, "0", "", false, new byte[] {1});
        PhotosState.Photo hidden = photos().addPhoto(pal.id, album(pal, "Secret", 0).id, "", false, new byte[] {1});
        photos().album(pal.id, hidden.album).acl = PhotosState.MYSELF;

        RecentThumbnailsActivity recent = open(login(me), "Recent photos", RecentThumbnailsActivity.class);
        // Only three of the five reach Ned's recent grid.
        waitFor("recent photos", () -> count(recent.thumbnailsGrid) == 3);
        // The grid order is not fixed, so Pal's photo is located by its checksum in each row's
        // photoId text.
        int palAt = position(recent, palPhoto);
        click(recent.thumbnailsGrid, palAt);
        // Clicking a cell shows the full-screen pager at that same position.
        assertEquals(View.VISIBLE, recent.photoViewer.getVisibility());
        assertEquals(palAt, recent.photoViewer.getCurrentItem());

        View page = page(recent, palAt);
        assertEquals(pal.nickname, text(page, R.id.photoOwner));
        // A like earns 2 points and records Ned; the rate button earns 1 point and stores a rating
        // of 10.
        tap(page.findViewById(R.id.likePhoto));
        waitForToast("You earned 2 points!");
        assertTrue(palPhoto.likes.contains(me.id));
        tap(page.findViewById(R.id.ratePhoto));
        waitForToast("You earned 1 points!");
        assertEquals(10, (int) palPhoto.ratings.get(me.id));

        // On another member's photo the options button asks to report; confirming adds Ned to the
        // photo's reports.
        tap(page.findViewById(R.id.photoOptions));
        assertEquals("Sure you wanna report this photo?", title(dialog()));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast("Thanks, we will review this photo.");
        assertTrue(palPhoto.reports.contains(me.id));
    }

    @Test
    public void manageMyPhotosFromRecentCaptionPrimarySaluteMoveAndDelete() {
        Member me = member("Oli"), pal = member("Pia");
        friends().befriend(me.id, pal.id);
        PhotosState.Album target = album(me, "Archive", 0);
        // Pia's photo plus Oli's a and b in album 0 give three recent photos; Archive starts
        // empty.
        photos().addPhoto(pal.id, "0", "", false, new byte[] {1});
        PhotosState.Photo a = photos().addPhoto(me.id, "0", "", false, new byte[] {1});
        PhotosState.Photo b = photos().addPhoto(me.id, "0", "", false, new byte[] {1});

        RecentThumbnailsActivity recent = open(login(me), "Recent photos", RecentThumbnailsActivity.class);
        waitFor("recent photos", () -> count(recent.thumbnailsGrid) == 3);

        photoOption(recent, a, "Set Photo Caption");
        ((EditText) shadowOf(dialog()).getView()).setText("Sunset");
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast("The caption was saved.");
        assertEquals("Sunset", a.caption);

        // Setting primary puts a's image name first in Oli's photos list.
        photoOption(recent, a, "Set as Primary Photo");
        waitForToast("This is now your primary photo.");
        assertEquals(PhotosState.imageName(a), me.photos.get(0));

        photoOption(recent, a, "Submit as Salute");
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast("Your salute was submitted.");
        assertTrue(a.salute);

        // Move Photo starts AlbumsActivity as a picker; clicking Archive finishes it, and resume
        // brings the hosted recent screen back before the move toast is awaited.
        Intent pick = startedBy(recent, () -> photoOption(recent, b, "Move Photo"));
        AlbumsActivity albums = Robolectric.buildActivity(AlbumsActivity.class, pick).setup().get();
        waitFor("my albums", () -> count(list(albums)) == 2);
        click(list(albums), 1);
        assertTrue(albums.isFinishing());
        resume();
        waitForToast("The photo was moved to Archive.");
        assertEquals(target.id, b.album);
        // b leaves the grid after the move, taking the count from 3 to 2.
        waitFor("the moved photo out of the list", () -> count(recent.thumbnailsGrid) == 2);

        // Deleting a removes it from the grid and from the state, where lookup by checksum returns
        // null.
        photoOption(recent, a, "Delete Photo");
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor("the deleted photo out of the list", () -> count(recent.thumbnailsGrid) == 1);
        assertEquals(null, photos().photo(a.checksum));
    }

    @Test
    public void backOnRecentPhotosClosesTheScreen() {
        Member me = member("Rex");
        album(me, "Trip", 1);
        login(me);
        RecentThumbnailsActivity recent = Robolectric.buildActivity(RecentThumbnailsActivity.class).setup().get();
        waitFor("recent photos", () -> count(recent.thumbnailsGrid) == 1);
        // Back is sent as a down then an up event through dispatchKeyEvent, as a keyboard would
        // send it.
        recent.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        recent.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue("back closes the screen", recent.isFinishing());
    }

    @Test
    public void salutesInAPrivateAlbumAreRefusedAndARewardAddsCredits() {
        Member me = member("Quin");
        // The only photo sits in an album set to MYSELF.
        PhotosState.Album hidden = album(me, "Hidden", 1);
        hidden.acl = PhotosState.MYSELF;
        PhotosState.Photo p = photos().photosIn(me.id, hidden.id).get(0);
        RecentThumbnailsActivity recent = open(login(me), "Recent photos", RecentThumbnailsActivity.class);
        waitFor("recent photos", () -> count(recent.thumbnailsGrid) == 1);
        photoOption(recent, p, "Submit as Salute");
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast("Photos in a private album are not accepted as salutes.");
        assertFalse(p.salute);

        // rewardUser is called directly with a 5 credit reward; the result, 55, shows a new member
        // starts with 50.
        recent.rewardUser("video", 5);
        waitForToast("You earned 5 credits!");
        assertEquals(55, me.credits);
    }

    // ---- comments ----

    @Test
    public void readAddAndDeleteCommentsOnAPhoto() {
        Member me = member("Ray"), owner = member("Sue"), other = member("Tom");
        PhotosState.Photo p = photos().addPhoto(owner.id, "0", "", false, new byte[] {1});
        photos().comment(p, other.id, "Lovely");
        photos().comment(p, owner.id, "Thanks");
        login(me);
        // CommentsActivity is built as the photo page starts it: photoId, the owner's userId and
        // type photo.
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, new Intent()
                .putExtra("photoId", p.checksum).putExtra("userId", owner.id).putExtra("type", "photo")).setup().get();
        waitFor("the comments", () -> count(comments.list) == 2);
        // Neither existing comment is Ray's, and row 0 shows no delete button.
        assertEquals(View.GONE, row(comments.list, 0).findViewById(R.id.delete).getVisibility());

        ((EditText) comments.findViewById(R.id.commentTxt)).setText("Great shot");
        tap(comments.findViewById(R.id.postComment));
        // The new comment comes first, with Ray's nickname, and is stored as the photo's third
        // comment.
        waitFor("my comment on top", () -> count(comments.list) == 3);
        assertEquals("Great shot", text(row(comments.list, 0), R.id.commentDesc));
        assertEquals(me.nickname, text(row(comments.list, 0), R.id.commenterName));
        assertEquals(3, photos().commentsOn(p.checksum).size());

        // Ray's own row has a delete button; using it removes the comment from the screen and from
        // the state.
        tap(row(comments.list, 0).findViewById(R.id.delete));
        waitForToast("The comment was deleted.");
        waitFor("my comment gone", () -> count(comments.list) == 2);
        assertEquals(2, photos().commentsOn(p.checksum).size());

        // Posting with the box empty after the earlier post is refused in a dialog; message
        // returns an empty string until one is shown, so the wait keeps polling.
        tap(comments.findViewById(R.id.postComment));
        waitFor("the refusal", () -> message(dialog()).equals("Please write a comment first."));
    }

    @Test
    public void enterInTheCommentBoxPostsTheCommentOnce() {
        Member me = member("Ann"), owner = member("Ben");
        PhotosState.Photo p = photos().addPhoto(owner.id, "0", "", false, new byte[] {1});
        photos().comment(p, owner.id, "At the lake");
        login(me);
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, new Intent()
                .putExtra("photoId", p.checksum).putExtra("userId", owner.id).putExtra("type", "photo")).setup().get();
        waitFor("the comment", () -> count(comments.list) == 1);
        EditText box = comments.findViewById(R.id.commentTxt);
        box.setText("Great shot");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // as tap does
        // Enter as a keyboard sends it: key down, then key up
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // After the requests settle there must be exactly one new comment, in the state and on
        // screen: the down and up pair posts once, not twice.
        letRequestsEnd();
        assertEquals(2, photos().commentsOn(p.checksum).size());
        assertEquals(2, count(comments.list));
    }

    @Test
    public void readAddAndDeleteCommentsOnABlast() {
        Member me = member("Uma"), owner = member("Vic");
        // The blast is created directly in MessagesState, with one comment by its owner.
        MessagesState.Blast blast = MessagesState.of(site).postBlast(owner.id, "Hello all", "1", "", System.currentTimeMillis());
        MessagesState.of(site).comment(blast, owner.id, "First!");
        login(me);
        // A blastId with type blast points CommentsActivity at the blast's comments instead of a
        // photo's.
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, new Intent()
                .putExtra("blastId", blast.id).putExtra("userId", owner.id).putExtra("type", "blast")).setup().get();
        waitFor("the comment", () -> count(comments.list) == 1);
        ((EditText) comments.findViewById(R.id.commentTxt)).setText("Hi Vic");
        tap(comments.findViewById(R.id.postComment));
        waitFor("my comment", () -> count(comments.list) == 2);
        assertEquals(2, blast.comments.size());
        // Uma's new comment is row 0, and deleting it leaves only the owner's.
        tap(row(comments.list, 0).findViewById(R.id.delete));
        waitFor("my comment gone", () -> count(comments.list) == 1);
        assertEquals(1, blast.comments.size());
    }

    @Test
    public void unreadPhotoCommentsMarkReadMarkAllAndDelete() {
        Member me = member("Wes"), a = member("Xia"), b = member("Yan");
        // Three comments by others and one by Wes on his own photo; only the three by others show
        // as unread.
        PhotosState.Photo p = photos().addPhoto(me.id, "0", "", false, new byte[] {1});
        PhotosState.Comment c1 = photos().comment(p, a.id, "Nice");
        PhotosState.Comment c2 = photos().comment(p, b.id, "Wow");
        photos().comment(p, a.id, "Again");
        photos().comment(p, me.id, "Thank you both");

        PhotoCommentsActivity inbox = open(login(me), "Photo comments", PhotoCommentsActivity.class);
        ListView list = inbox.findViewById(android.R.id.list);
        waitFor("unread comments", () -> count(list) == 3);

        // Rows are found by their subject text, since the list order is not asserted.
        int wowAt = rowWith(list, R.id.subject, "Wow");
        tap(row(list, wowAt).findViewById(R.id.markAsRead));
        waitForToast("Marked as read.");
        waitFor("one less", () -> count(list) == 2);
        assertFalse(c2.unread);

        // Deleting from the inbox removes the comment from the photo too: four comments become
        // three.
        tap(row(list, 0).findViewById(R.id.delete));
        waitForToast("The comment was deleted.");
        waitFor("one less", () -> count(list) == 1);
        assertEquals(3, photos().commentsOn(p.checksum).size());

        // Mark all read empties both the list and the unread query, and the empty view shows its
        // text.
        tap(inbox.findViewById(R.id.markAllRead));
        waitFor("none left", () -> count(list) == 0);
        assertTrue(photos().unreadFor(me.id).isEmpty());
        assertEquals("No photo comments available", text(inbox, android.R.id.empty));
        assertTrue(c1.unread == false);
    }

    // ---- upload and stickers ----

    @Test
    public void pickAGalleryPhotoAndUploadItToMyAlbum() throws Exception {
        Member me = member("Zoe");
        PhotosState.Album album = album(me, "Uploads", 0);
        // Two images are written to DCIM, a 40x30 JPEG and a 30x40 PNG; newer's modification time
        // is set 5000 ms after older's.
        File older = image("older.jpg", 40, 30);
        File newer = image("newer.png", 30, 40);
        newer.setLastModified(older.lastModified() + 5000);
        login(me);
        PhotoPickerActivity picker = picker(album.id);
        RecyclerView grid = picker.findViewById(R.id.mGalleryRecyclerView);
        waitFor("the gallery", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= 2);
        assertEquals("Gallery", text(picker, R.id.featureTitle));

        // pickFile selects older by tapping cells until the Session holds that file.
        pickFile(grid, older);
        // Uploading finishes the picker and stores one non-empty photo in Uploads.
        tap(picker.findViewById(R.id.uploadBtn));
        waitForToast("Photo Uploaded");
        assertTrue(picker.isFinishing());
        List<PhotosState.Photo> uploaded = photos().photosIn(me.id, album.id);
        assertEquals(1, uploaded.size());
        assertTrue(uploaded.get(0).data.length > 0);
    }

    @Test
    public void theCaptureTabFromRecentPhotosTakesAPhotoAndUploadsItToDefault() throws Exception {
        Member me = member("Abe");
        RecentThumbnailsActivity recent = open(login(me), "Recent photos", RecentThumbnailsActivity.class);
        // The add button on recent photos starts the picker, which is built from that started
        // Intent; the photo later lands in album 0.
        PhotoPickerActivity picker = picker(startedBy(recent, () -> tap(recent.findViewById(R.id.addPhoto))));
        com.google.android.material.tabs.TabLayout tabs = picker.findViewById(R.id.mMainTabLayout);
        // Tab 1 is the capture tab: its title reads Photo and the gallery's upload button is
        // hidden.
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Photo", text(picker, R.id.featureTitle));
        assertEquals(View.GONE, picker.findViewById(R.id.uploadBtn).getVisibility());

        View snap = picker.findViewById(R.id.mCaptureBtn);
        // Tapping capture starts an ACTION_IMAGE_CAPTURE Intent whose EXTRA_OUTPUT Uri names the
        // file to write.
        Intent camera = startedBy(picker, () -> tap(snap));
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera writes the full-size photo where it is asked to, and returns no thumbnail
        android.net.Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // A 1024x768 JPEG is written to the picker's cache directory under the Uri's last path
        // segment, then an OK result arrives with an empty Intent.
        ImageIO.write(new BufferedImage(1024, 768, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(picker.getCacheDir(), out.getLastPathSegment()));
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        // Uploading from the camera tab adds one photo to album 0.
        tap(picker.findViewById(R.id.mUploadCamBtn));
        waitForToast("Photo Uploaded");
        assertEquals(1, photos().photosIn(me.id, "0").size());
    }

    @Test
    public void anUploadToSomeoneElsesAlbumIsRefused() throws Exception {
        Member me = member("Bo"), other = member("Cid");
        PhotosState.Album theirs = album(other, "Theirs", 0);
        // One gallery image is written so the grid has at least one cell.
        image("any.jpg", 20, 20);
        login(me);
        PhotoPickerActivity picker = picker(theirs.id);
        RecyclerView grid = picker.findViewById(R.id.mGalleryRecyclerView);
        waitFor("the gallery", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= 1);
        // Bo's upload into Cid's album is refused by toast, the picker stays open and the album
        // stays empty.
        tap(picker.findViewById(R.id.uploadBtn));
        waitForToast("Please choose one of your albums.");
        assertFalse(picker.isFinishing());
        assertTrue(photos().photosIn(other.id, theirs.id).isEmpty());
    }

    @Test
    public void putAStickerOnThePickedPhotoAndUploadIt() throws Exception {
        Member me = member("Dot");
        image("sticker-base.jpg", 60, 40);
        login(me);
        PhotoPickerActivity picker = picker("0");
        RecyclerView grid = picker.findViewById(R.id.mGalleryRecyclerView);
        waitFor("the gallery", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= 1);
        // selectBtn starts StickerActivity, and the picked photo stays in Server, where it is read
        // next.
        Intent edit = startedBy(picker, () -> tap(picker.findViewById(R.id.selectBtn)));
        assertEquals(StickerActivity.class.getName(), edit.getComponent().getClassName());

        // The picker keeps the photo as RGB_565; Robolectric's legacy canvas (all it has on Arm)
        // cannot draw that config into the sticker screen's screenshot, a device can.
        Bitmap picked = Server.getUserPhoto();
        // Copies every pixel into an int array and rebuilds the bitmap as ARGB_8888 at the same
        // width and height before the sticker screen is built.
        int[] pixels = new int[picked.getWidth() * picked.getHeight()];
        picked.getPixels(pixels, 0, picked.getWidth(), 0, 0, picked.getWidth(), picked.getHeight());
        Server.setUserPhoto(Bitmap.createBitmap(pixels, picked.getWidth(), picked.getHeight(), Bitmap.Config.ARGB_8888));
        // visible() attaches the window so the screen is laid out and drawn.
        StickerActivity stickers = Robolectric.buildActivity(StickerActivity.class, edit).setup().visible().get();
        // The stickers button opens a grid of 38; clicking sticker 2 shows the sticker1 view and
        // hides the sticker grid's layout.
        tap(stickers.findViewById(R.id.showStickers));
        GridView stickerGrid = stickers.findViewById(R.id.fuStickersGrid);
        assertEquals(38, count(stickerGrid));
        click(stickerGrid, 2);
        assertEquals(View.VISIBLE, stickers.findViewById(R.id.sticker1).getVisibility());
        assertEquals(View.GONE, stickers.findViewById(R.id.fuStickersLayout).getVisibility());

        // Uploading reports success in a dialog and adds one photo to album 0.
        tap(stickers.findViewById(R.id.uploadPhoto));
        waitFor("the upload", () -> message(dialog()).equals("Profile picture uploaded successfully"));
        assertEquals(1, photos().photosIn(me.id, "0").size());
    }

    // ---- helpers ----

    private static PhotosState photos() {
        // Both state helpers return views over the shared site; what is written through them is
        // what the screens read.
        return PhotosState.of(site);
    }

    private static FriendsState friends() {
        return FriendsState.of(site);
    }

    /** A new member of the site (START_CREDITS, no VIP) with a unique nickname and password pw1234. */
    private static Member member(String name) {
        // Example: name Ada, serial 1 and a nanoTime remainder of 12345 (9ix in base 36) give
        // Ada19ix, and the email starts ada19ix.
        String nickname = name + (++serial) + Long.toString(System.nanoTime() % 100000, 36);
        return site.state().create(nickname, "F", nickname.toLowerCase() + "@photos.example", "pw1234");
    }

    /** An album of the member holding this many photos. */
    private static PhotosState.Album album(Member owner, String name, int photoCount) {
        // Albums are created with the adult flag false; each photo holds one byte, so photoCount 0
        // gives an empty album.
        PhotosState.Album a = photos().createAlbum(owner.id, name, false);
        for (int i = 0; i < photoCount; i++) photos().addPhoto(owner.id, a.id, "", false, new byte[] {1});
        return a;
    }

    /** Logs in through the login form and starts the MainActivity it opens. */
    private static MainActivity login(Member m) {
        return logInThroughTheForm(m.email, m.password).get();
    }

    /** Another member's albums, opened as their profile and photo pages do. */
    private static AlbumsActivity albumsOf(Member owner) {
        // The extras are the owner's id and nickname, a colour, and isSelectOnly false, unlike the
        // picker set-up in aPickedAlbumTakesAnUpload.
        Intent intent = new Intent().putExtra("userId", owner.id).putExtra("userName", owner.nickname)
                .putExtra("userColor", "FFFFFF").putExtra("isSelectOnly", false);
        return Robolectric.buildActivity(AlbumsActivity.class, intent).setup().get();
    }

    /** An album's photos, opened as AlbumsActivity and links do (userId, albumId). */
    private static ThumbnailsActivity thumbnails(Member owner, PhotosState.Album album) {
        // albumCount is the photo count as a string, read from the state when the Intent is built;
        // photos added later are not in it.
        Intent intent = new Intent().putExtra("userId", owner.id).putExtra("albumId", album.id)
                .putExtra("albumPlainName", album.name).putExtra("albumCount", String.valueOf(
                        photos().photosIn(owner.id, album.id).size()));
        return Robolectric.buildActivity(ThumbnailsActivity.class, intent).setup().get();
    }

    /** The upload screen for this album, as an album's add button opens it. */
    private static PhotoPickerActivity picker(String albumId) {
        // Server's flags are static, so they are reset before each picker and a value left by an
        // earlier test does not carry over.
        Server.isPrimaryPhoto = false;
        Server.isNSFWPhoto = false;
        return picker(new Intent().putExtra("showCamera", false).putExtra("albumId", albumId));
    }

    /** The upload screen from this intent, with the device's storage and camera permitted. */
    private static PhotoPickerActivity picker(Intent intent) {
        // Storage and camera permissions are granted before the activity is built, since setup()
        // runs the picker's create and resume steps.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        return Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup().visible().get();
    }

    /** An image file in the device's camera folder. */
    private static File image(String name, int width, int height) throws Exception {
        // mkdirs creates the DCIM folder if absent; the format follows the extension, png for .png
        // and jpg for any other name.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File f = new File(dir, name);
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(img, name.endsWith(".png") ? "png" : "jpg", f);
        return f;
    }

    /** Taps the gallery's cells until the picker holds this file. */
    private static void pickFile(RecyclerView grid, File file) {
        // Each position gets a fresh holder of view type 0, bound and tapped; since a tap can
        // change the selection, the Session is checked after every one, and the loop fails after
        // the last cell.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, 0);
            grid.getAdapter().bindViewHolder(holder, i);
            tap(holder.itemView);
            if (file.equals(Session.getInstance().getFileToUpload())) return;
        }
        throw new AssertionError("no cell for " + file);
    }

    /**
     * addAlbum opens a menu whose item 0 opens the name dialog; its view is the EditText, and the
     * chosen button decides what kind of album is made.
     */
    private static void createAlbum(AlbumsActivity albums, String name, int button) {
        tap(albums.findViewById(R.id.addAlbum));
        pickItem(dialog(), 0);
        ((EditText) shadowOf(dialog()).getView()).setText(name);
        button(dialog(), button);
    }

    private static void albumOption(ThumbnailsActivity thumbs, String label) {
        // Options are matched by label, so the position of an item in the menu does not matter.
        tap(thumbs.findViewById(R.id.showAlbumOptions));
        pick(dialog(), label);
    }

    /** Opens the photo in the recent viewer and picks one of its options. */
    private static void photoOption(RecentThumbnailsActivity recent, PhotosState.Photo p, String label) {
        // Finds the photo's grid position, opens it in the pager, then uses that page's options
        // button.
        int at = position(recent, p);
        click(recent.thumbnailsGrid, at);
        tap(page(recent, at).findViewById(R.id.photoOptions));
        pick(dialog(), label);
    }

    private static int position(RecentThumbnailsActivity recent, PhotosState.Photo p) {
        // Throws AssertionError if the photo's checksum is in no row.
        return rowWith(recent.thumbnailsGrid, R.id.photoId, p.checksum);
    }

    /** The viewer page of this position, as the pager builds it. */
    private static View page(RecentThumbnailsActivity recent, int position) {
        // instantiateItem builds the page view for that position on demand, so its buttons can be
        // tapped without the pager laying it out.
        return (View) recent.photoViewerAdapter.instantiateItem(recent.photoViewer, position);
    }

    /** The hosted screen comes back to the front, as when the screen above it closes. */
    private static void resume() {
        // MainActivity.f is cast to ActivityHostFragment to reach the manager of the embedded
        // screens; dispatchPause(false) then dispatchResume replays a return to the front, and
        // idling runs what that posts.
        android.app.LocalActivityManager hosts = ((ActivityHostFragment) MainActivity.f).getLocalActivityManager();
        hosts.dispatchPause(false);
        hosts.dispatchResume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a member's cell in the access list grid, once the grid shows its current list. */
    private static void tick(GridView grid, int position) {
        // A 100 ms idle lets the grid lay out its children; getChildAt uses the position as a
        // child index, which matches only while cells from the first onward are all on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View cell = grid.getChildAt(position);
        grid.performItemClick(cell, position, position);
    }

    private static GridView grid(AlbumCustomListActivity list) {
        return list.findViewById(R.id.recipientsGrid);
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(android.R.id.list);
    }

    private static TabHost tabs(Activity activity) {
        return activity.findViewById(android.R.id.tabhost);
    }

    private static int count(AdapterView<?> view) {
        // Returns 0 before an adapter is set, so waits on a count keep polling instead of failing.
        return view.getAdapter() == null ? 0 : view.getAdapter().getCount();
    }

    private static View row(AdapterView<?> view, int position) {
        // Builds a new row view from the adapter with no view to reuse, so reads and taps use what
        // the adapter produces for that position.
        return view.getAdapter().getView(position, null, view);
    }

    private static int rowWith(AdapterView<?> view, int textId, String text) {
        // Scans every row in order; the first match wins, and no match throws.
        for (int i = 0; i < count(view); i++) {
            if (text.equals(text(row(view, i), textId))) return i;
        }
        throw new AssertionError("no row with " + text);
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the view is not a TextView and NullPointerException if no
        // view has the id.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(AdapterView<?> view, int position) {
        // Waits 1100 ms before clicking and idles after, so listeners posted by the click have run
        // when it returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view.performItemClick(row(view, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the action and returns the Intent of the activity it started. */
    private static Intent startedBy(Activity activity, Runnable action) {
        // Drains the Intents left by earlier steps so the one returned belongs to this action;
        // none started fails the test.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what earlier steps started
        }
        action.run();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("an activity was started", intent);
        return intent;
    }

    private static AlertDialog dialog() {
        // The latest dialog may be one from an earlier step if the action shows none.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title(AlertDialog dialog) {
        // String.valueOf turns a null title into the text null.
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    private static String message(AlertDialog dialog) {
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void button(AlertDialog dialog, int which) {
        // Clicks the button, then idles so the work its handler posts has run.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickItem(AlertDialog dialog, int position) {
        ListView items = dialog.getListView();
        // Builds the item's view and clicks it at its position, then idles.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pick(AlertDialog dialog, String label) {
        ListView items = dialog.getListView();
        List<String> labels = new ArrayList<>();
        // Labels seen so far are kept for the failure message, and each item is compared through
        // its String.valueOf text.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            labels.add(String.valueOf(items.getAdapter().getItem(i)));
            if (label.equals(labels.get(i))) {
                pickItem(dialog, i);
                return;
            }
        }
        throw new AssertionError("no option " + label + " among " + labels);
    }

    private static void waitForToast(String start) {
        try {
            // Matches by prefix, so callers pass a fixed start of the message; on timeout the
            // latest toast's text is added to the failure.
            waitFor("a toast starting " + start, () -> toastText().startsWith(start));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " (the last toast: " + toastText() + ")");
        }
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Toasts here carry a custom view holding R.id.texttoast; no toast, no view or no such
        // TextView all read as an empty string.
        if (toast == null || toast.getView() == null) return "";
        TextView text = toast.getView().findViewById(R.id.texttoast);
        return text == null ? "" : text.getText().toString();
    }
}
