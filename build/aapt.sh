#!/bin/bash
# Puts the libraries' classes beside the app's and compiles res/ with theirs into the resources
# apk that Robolectric loads, writing R for the app and for every library package (Debian's aapt).
set -e
cd target/aar
mkdir -p ../classes ../generated-sources/r
for a in *.aar; do unzip -qo "$a" -d "${a%.aar}"; unzip -qo "${a%.aar}/classes.jar" -d ../classes; done
# aapt v1 reads neither <id name=.../>, a format on android: attrs, nor a bare @id/ that is new.
sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g' */res/values*/*.xml
sed -i 's/"@id\//"@+id\//g' */res/layout*/*.xml
aapt package -f -m --auto-add-overlay --non-constant-id -I /usr/share/android-framework-res/framework-res.apk \
    -M ../../src/main/AndroidManifest.xml -S ../../src/main/res $(printf -- '-S %s ' */res) \
    --extra-packages "$(sed -n 's/.*package="\([^"]*\)".*/\1/p' */AndroidManifest.xml | paste -sd:)" \
    -J ../generated-sources/r -F ../resources.ap_
