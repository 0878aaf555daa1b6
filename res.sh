# Builds R classes and target/r.ap_ from the app's res and the AARs' res (Maven can't use AARs).
set -e;mkdir -p target;cd target
echo "<project><modelVersion>4.0.0</modelVersion><groupId>a</groupId><artifactId>a</artifactId><version>1</version><build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><version>3.8.1</version><configuration><artifactItems>$(echo \
androidx.activity:activity{,-compose}:1.10.0 androidx.arch.core:core-runtime:2.2.0 androidx.core:core{,-ktx}:1.13.1 \
androidx.compose.animation:animation{,-core}-android:1.7.6 androidx.compose.foundation:foundation{,-layout}-android:1.7.6 \
androidx.compose.material:material-{icons-core,ripple}-android:1.7.6 androidx.compose.material3:material3-android:1.3.2 \
androidx.compose.runtime:runtime{,-saveable}-android:1.7.6 \
androidx.compose.ui:ui{,-geometry,-graphics,-text,-unit,-util,-test,-test-junit4}-android:1.7.6 \
androidx.customview:customview-poolingcontainer:1.0.0 androidx.emoji2:emoji2:1.3.0 androidx.tracing:tracing:1.2.0 \
androidx.lifecycle:lifecycle-{runtime,runtime-compose,viewmodel}-android:2.8.7 \
androidx.lifecycle:lifecycle-viewmodel-savedstate:2.8.7 androidx.savedstate:savedstate:1.2.1 \
io.coil-kt:coil{,-base,-compose,-compose-base}:2.7.0 com.google.accompanist:accompanist-drawablepainter:0.32.0 \
androidx.test:{core:1.7.0,monitor:1.8.0} androidx.test.espresso:espresso-{core,idling-resource}:3.7.0 androidx.test.ext:junit:1.3.0 androidx.test.services:storage:1.6.0 \
|sed -E 's#([^ :]+):([^ :]+):([^ ]+)#<i><groupId>\1</groupId><artifactId>\2</artifactId><version>\3</version><type>aar</type></i>#g')</artifactItems></configuration></plugin></plugins></build></project>">a.xml
[ -d aar ]||mvn -q -f a.xml dependency:copy -DoutputDirectory=aar
for a in aar/*.aar;do d=${a%.*};unzip -qo $a -d $d;unzip -qo $d/classes.jar -d classes
[ -d $d/res ]&&S="$S -S $d/res";[ -s $d/R.txt ]&&P=$P:$(grep -oP 'package="\K[^"]+' $d/AndroidManifest.xml);done
sed -i '/android:lStar/d;s/<id /<item type="id" /' aar/*/res/values/values.xml
mkdir -p gen;aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res$S -I /usr/share/android-framework-res/framework-res.apk -J gen -F r.ap_ --extra-packages $P
f=$(find gen -name R.java);sed -i 's/\(.*int ColorStateListItem_\)\(lStar.*\)/&\n\1android_\2/' $f;javac -d classes $f
