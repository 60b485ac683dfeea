/*
 * Robolectric tests of Parcelable creators for Google Play services and Firebase types. The
 * parcels use the SafeParcel format, where each field has a numeric tag inside an object header.
 * Round-trip cases write an entity, read it back with the creator, and compare with equals or by
 * marshalled bytes. Hand-built parcels written with SafeParcelWriter check that fields may arrive
 * in any order, that unknown tags are skipped, and that absent fields keep their defaults.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.fido.fido2.api.common.AuthenticationExtensionsCredPropsOutputs;
import com.google.android.gms.fido.fido2.api.common.zzad;
import com.google.android.gms.games.PlayerEntity;
import com.google.android.gms.games.achievement.AchievementEntity;
import com.google.firebase.auth.PhoneMultiFactorInfo;
import com.google.firebase.auth.TotpMultiFactorInfo;
import com.google.firebase.auth.internal.zzaf;
import com.google.firebase.auth.internal.zzal;
import com.google.firebase.auth.internal.zzam;
import com.google.firebase.auth.zzd;
import java.util.List;
import java.util.function.Consumer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelCreatorsTest {

    /**
     * Shared nested values placed inside the entities under test.
     */
    private static final PlayerEntity PLAYER = new PlayerEntity("p1", "Tag", "Anna", Uri.parse("http://x/p.png"));
    private static final zzaf USER = new zzaf("u1", "Anna", null);

    /** What an object writes, read back from the start. */
    private static Parcel written(Parcelable entity) {
        Parcel parcel = Parcel.obtain();
        entity.writeToParcel(parcel, 0);
        // Rewinds so the creator reads from the first byte written.
        parcel.setDataPosition(0);
        return parcel;
    }

    /** An object whose fields the given writer tags. */
    private static Parcel tagged(Consumer<Parcel> fields) {
        Parcel parcel = Parcel.obtain();
        // Opens the object header, lets the lambda write tagged fields, then finishes the header
        // so it records the object's length. The reader relies on that length to know where the
        // object ends.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        fields.accept(parcel);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        parcel.setDataPosition(0);
        return parcel;
    }

    private static byte[] bytes(Object entity) {
        // Marshalled bytes are the comparison here: two objects that write identical bytes carry
        // identical fields.
        return written((Parcelable) entity).marshall();
    }

    @Test
    public void booleanCreatorsReadBackTheirEntitySkippingUnknownFields() {
        assertEquals(new zzad(true), new BooleanParcelCreator().createFromParcel(written(new zzad(true))));
        AuthenticationExtensionsCredPropsOutputs outputs = new AuthenticationExtensionsCredPropsOutputs(true);
        assertEquals(outputs, new CredPropsOutputsCreator().createFromParcel(written(outputs)));

        // Tag 7 is not a field zzad reads, so it is skipped, and tag 1 supplies the boolean.
        Parcel extra = tagged(p -> {
            SafeParcelWriter.writeString(p, 7, "unknown", false);
            SafeParcelWriter.writeBoolean(p, 1, true);
        });
        assertEquals(new zzad(true), new BooleanParcelCreator().createFromParcel(extra));
        // Only an unknown tag 2 is present, so the boolean keeps its default of false.
        Parcel none = tagged(p -> SafeParcelWriter.writeInt(p, 2, 5));
        assertEquals(new AuthenticationExtensionsCredPropsOutputs(false), new CredPropsOutputsCreator().createFromParcel(none));
    }

    @Test
    public void achievementCreatorReadsBackItsEntity() {
        AchievementEntity entity = new AchievementEntity("a1", 1, "Name", "Desc", Uri.parse("http://x/u.png"), "u-url",
                Uri.parse("http://x/r.png"), "r-url", 10, "10", PLAYER, 2, 3, "3", 1000L, 50L, 12.5f, "app");
        Object read = new AchievementEntityCreator().createFromParcel(written(entity));
        assertArrayEquals(bytes(entity), bytes(read));
    }

    @Test
    public void achievementCreatorTakesFieldsInAnyOrderSkipsUnknownOnesAndKeepsDefaults() {
        // Tags arrive out of order (11, 40, 9, 1); tag 40 is unknown to the creator.
        Parcel parcel = tagged(p -> {
            SafeParcelWriter.writeParcelable(p, 11, PLAYER, 0, false);
            SafeParcelWriter.writeLong(p, 40, 9L);
            SafeParcelWriter.writeInt(p, 9, 4);
            SafeParcelWriter.writeString(p, 1, "a1", false);
        });
        // Here tag n fills the nth constructor argument: 1 is the id, 9 the 4 and 11 the player.
        // Everything else keeps its default of zero, null or -1.0f for the float.
        AchievementEntity expected = new AchievementEntity("a1", 0, null, null, null, null, null, null, 4, null, PLAYER,
                0, 0, null, 0L, 0L, -1.0f, null);
        assertArrayEquals(bytes(expected), bytes(new AchievementEntityCreator().createFromParcel(parcel)));
    }

    @Test
    public void multiFactorCreatorReadsBackItsResponse() {
        zzal response = new zzal(List.of(new PhoneMultiFactorInfo(), new PhoneMultiFactorInfo()), new zzam(), "hint",
                new zzd(), USER, List.of(new TotpMultiFactorInfo()));
        Object read = new MultiFactorResponseCreator().createFromParcel(written(response));
        assertArrayEquals(bytes(response), bytes(read));
    }

    @Test
    public void multiFactorCreatorTakesFieldsInAnyOrderAndSkipsUnknownOnes() {
        // Tags come in the order 5, 42, 6, 3; 42 is unknown and skipped.
        Parcel parcel = tagged(p -> {
            SafeParcelWriter.writeParcelable(p, 5, USER, 0, false);
            SafeParcelWriter.writeString(p, 42, "unknown", false);
            SafeParcelWriter.writeTypedList(p, 6, List.of(new TotpMultiFactorInfo()), false);
            SafeParcelWriter.writeString(p, 3, "hint", false);
        });
        // Tag 3 gives the hint, 5 the user and 6 the list, while the absent tags leave null.
        zzal expected = new zzal(null, null, "hint", null, USER, List.of(new TotpMultiFactorInfo()));
        assertArrayEquals(bytes(expected), bytes(new MultiFactorResponseCreator().createFromParcel(parcel)));
    }
}
